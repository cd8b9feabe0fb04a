// Stands in for the device's media provider ("media" authority) as an app targeting below API 29 meets it,
// in place of Robolectric's, which takes no scan call and refuses a "_data" insert as it does for newer apps.
package com.valdavio.littleant;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The files it knows, each under the content URI of its place in the list: scanned (the framework's file:// to content:// turn) or inserted by path. */
public class MediaProvider extends ContentProvider {
    final List<String> files = new ArrayList<>();

    /** Registers one for the test that calls it. */
    static MediaProvider install() {
        return org.robolectric.Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        if (!"scan_file".equals(method)) return null;
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path));
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return add(uri, values.getAsString(MediaStore.MediaColumns.DATA));
    }

    private Uri add(Uri table, String path) {
        files.add(path);
        return ContentUris.withAppendedId(table, files.size());
    }

    /** The file a content URI it gave stands for, which a camera writes through it. */
    File file(Uri uri) {
        return new File(files.get((int) ContentUris.parseId(uri) - 1));
    }

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
