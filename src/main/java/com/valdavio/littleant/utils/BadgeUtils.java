package com.valdavio.littleant.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Unread message counts of this run, per user (type 1) or chat group (type 2). Their total is
 * put on the launcher icon through the common BADGE_COUNT_UPDATE broadcast.
 */
public class BadgeUtils {
    private static BadgeUtils sInstance;
    private final Context mContext;
    private final Map<String, Integer> mCounts = new HashMap<String, Integer>();

    private BadgeUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized BadgeUtils getInstance(Context context) {
        if (sInstance == null) sInstance = new BadgeUtils(context);
        return sInstance;
    }

    public synchronized void addUserMessageBadge(long id, int type) {
        String key = type + "_" + id;
        Integer n = mCounts.get(key);
        mCounts.put(key, n == null ? 1 : n + 1);
        updateLauncher();
    }

    public synchronized void removeUserMessageBadge(long id, int type) {
        mCounts.remove(type + "_" + id);
        updateLauncher();
    }

    public synchronized void clearMessageBadge() {
        mCounts.clear();
        updateLauncher();
    }

    public synchronized int getAllMessageBadgeCount() {
        int sum = 0;
        for (int n : mCounts.values()) sum += n;
        return sum;
    }

    private void updateLauncher() {
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        ComponentName c = launch == null ? null : launch.getComponent();
        if (c == null) return;
        mContext.sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count", getAllMessageBadgeCount())
                .putExtra("badge_count_package_name", c.getPackageName())
                .putExtra("badge_count_class_name", c.getClassName()));
    }
}
