package com.valdavio.littleant.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/** Pen colours: the note colour chosen in settings (black by default) and the class board colour (red). */
public class PaintColorUtils {
    private static PaintColorUtils sInstance;
    private final SharedPreferences mPrefs;

    private PaintColorUtils(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("paint_color", Context.MODE_PRIVATE);
    }

    public static synchronized PaintColorUtils getInstance(Context context) {
        if (sInstance == null) sInstance = new PaintColorUtils(context);
        return sInstance;
    }

    public int getNoteColor() {
        return mPrefs.getInt("noteColor", Color.BLACK);
    }

    public void setNoteColor(int color) {
        mPrefs.edit().putInt("noteColor", color).apply();
    }

    public int getClassColor() {
        return mPrefs.getInt("classColor", Color.RED);
    }
}
