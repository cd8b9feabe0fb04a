package com.photoselector.domain;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's photos from the MediaStore.
 */
public class PhotoSelectorDomain {
    /** True while the list shown is the recent photos, whose position 0 is the camera tile. */
    public static boolean isRecent;
    private final Context context;

    public PhotoSelectorDomain(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The jpeg and png photos, newest first, after a camera tile (a model without path). */
    public List<PhotoModel> getRecent() {
        isRecent = true;
        List<PhotoModel> photos = new ArrayList<PhotoModel>();
        photos.add(new PhotoModel(null));
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(new PhotoModel(cursor.getString(0)));
            }
            cursor.close();
        }
        return photos;
    }
}
