package com.valdavio.littleant.utils;

import android.app.Activity;

public class ActivityUtils {
    private static final ActivityUtils INSTANCE = new ActivityUtils();

    public static ActivityUtils getInstance() {
        return INSTANCE;
    }

    /** True once the activity is finishing or destroyed, when fragments must not touch it. */
    public boolean isDead(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
