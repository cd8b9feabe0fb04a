package com.valdavio.littleant.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Unread counts kept in preferences under "type_id": type 1 a user chat, 2 a chat group, 3 a biu.
 * Every change is announced with a "badgeBroadCast" intent whose "notify" is "notifyMessage"; a
 * count raised for a message just stored also carries "refresh_recent", to reload the recent list.
 */
public class SaveBadgeUtils {
    private static SaveBadgeUtils sInstance;
    private final Context mContext;
    private final SharedPreferences mPrefs;

    private SaveBadgeUtils(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences("save_badge", Context.MODE_PRIVATE);
    }

    public static synchronized SaveBadgeUtils getInstance(Context context) {
        if (sInstance == null) sInstance = new SaveBadgeUtils(context);
        return sInstance;
    }

    public void updateBadgeCount(long id, int type) {
        String key = type + "_" + id;
        mPrefs.edit().putInt(key, mPrefs.getInt(key, 0) + 1).apply();
        notifyChanged(true);
    }

    /** An unread biu reported by the server counts once however often it is reported. */
    public void webServiceUpdateBiu(long biuId) {
        mPrefs.edit().putInt("3_" + biuId, 1).apply();
        notifyChanged(false);
    }

    public void removeBadgeCount(long id, int type) {
        mPrefs.edit().remove(type + "_" + id).apply();
        notifyChanged(false);
    }

    public void clearBadgeCount() {
        mPrefs.edit().clear().apply();
        notifyChanged(false);
    }

    /** Unread chat messages, users and groups together. */
    public int getBadgeCount() {
        return count("1_") + count("2_");
    }

    public int getBiuBadgeCount() {
        return count("3_");
    }

    private int count(String prefix) {
        int sum = 0;
        for (Map.Entry<String, ?> e : mPrefs.getAll().entrySet())
            if (e.getKey().startsWith(prefix)) sum += (Integer) e.getValue();
        return sum;
    }

    private void notifyChanged(boolean refreshRecent) {
        mContext.sendBroadcast(new Intent("badgeBroadCast").putExtra("notify", "notifyMessage").putExtra("refresh_recent", refreshRecent)
                .setPackage(mContext.getPackageName()));
    }
}
