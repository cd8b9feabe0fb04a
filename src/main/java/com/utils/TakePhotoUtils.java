package com.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Takes a photo with the device's camera into its gallery, and tells the registered listener
 * each time the camera has closed (a screen that paused its own camera use resumes it).
 */
public class TakePhotoUtils {
    private static TakePhotoUtils instance;
    private final Context context;
    private OnTakePhotoListener listener;
    private Uri photoUri;

    public interface OnTakePhotoListener {
        void onTakePhoto();
    }

    private TakePhotoUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TakePhotoUtils getInstance(Context context) {
        if (instance == null) instance = new TakePhotoUtils(context);
        return instance;
    }

    public void setOnTakePhotoListener(OnTakePhotoListener listener) {
        this.listener = listener;
    }

    public void takePhoto(Activity activity, int requestCode) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "IMG_" + System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        photoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri), requestCode);
    }

    /** The file path of the photo taken, or null if none was (its empty entry is removed). */
    public String onPhotoResult(boolean ok) {
        String path = null;
        if (photoUri != null) {
            if (ok) {
                Cursor cursor = context.getContentResolver().query(photoUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) path = cursor.getString(0);
                    cursor.close();
                }
            } else {
                context.getContentResolver().delete(photoUri, null, null);
            }
            photoUri = null;
        }
        if (listener != null) listener.onTakePhoto();
        return path;
    }
}
