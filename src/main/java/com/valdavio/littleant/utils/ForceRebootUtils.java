package com.valdavio.littleant.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers, across process restarts, that the app was forced back to the login screen. */
public class ForceRebootUtils {
    private static ForceRebootUtils sInstance;
    private final SharedPreferences mPrefs;

    private ForceRebootUtils(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("force_reboot", Context.MODE_PRIVATE);
    }

    public static synchronized ForceRebootUtils getInstance(Context context) {
        if (sInstance == null) sInstance = new ForceRebootUtils(context);
        return sInstance;
    }

    public boolean isForceReboot() {
        return mPrefs.getBoolean("forceReboot", false);
    }

    public void setForceReboot(boolean forceReboot) {
        mPrefs.edit().putBoolean("forceReboot", forceReboot).apply();
    }
}
