package com.valdavio.littleant.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Values kept in the app's SharedPreferences files, addressed as (file name, key). */
public class SharePreferencesUtils {
    private static SharePreferencesUtils sInstance;
    private final Context mContext;

    private SharePreferencesUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SharePreferencesUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SharePreferencesUtils(context);
        }
        return sInstance;
    }

    private SharedPreferences sp(String name) {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String name, String key, String value) {
        sp(name).edit().putString(key, value).apply();
    }

    public void put(String name, String key, int value) {
        sp(name).edit().putInt(key, value).apply();
    }

    /** null when nothing is stored. */
    public String getString(String name, String key) {
        return sp(name).getString(key, null);
    }

    /** 0 when nothing is stored. */
    public int getInt(String name, String key) {
        return sp(name).getInt(key, 0);
    }
}
