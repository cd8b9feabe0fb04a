package com.valdavio.littleant.utils;

import android.util.Log;

public class ExLog {
    private static final String TAG = "LittleAnt";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
