package com.valdavio.littleant.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Each user's chosen live video profile: 33 standard (the default), 43 high, 55 super. */
public class ElearningProfileSpUtils {
    private static ElearningProfileSpUtils sInstance;
    private final SharedPreferences mPrefs;

    private ElearningProfileSpUtils(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("elearning_profile", Context.MODE_PRIVATE);
    }

    public static synchronized ElearningProfileSpUtils getInstance(Context context) {
        if (sInstance == null) sInstance = new ElearningProfileSpUtils(context);
        return sInstance;
    }

    public Integer getUserSelectProfile(long uid) {
        return mPrefs.getInt(String.valueOf(uid), 33);
    }

    public void putUserSelectProfile(long uid, int profile) {
        mPrefs.edit().putInt(String.valueOf(uid), profile).apply();
    }
}
