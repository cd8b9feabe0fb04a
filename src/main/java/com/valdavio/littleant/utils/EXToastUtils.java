package com.valdavio.littleant.utils;

import android.content.Context;
import android.view.Gravity;

/** Toasts shown in the middle of the screen. */
public class EXToastUtils extends ToastUtils {
    private static EXToastUtils sInstance;

    private EXToastUtils(Context context) {
        super(context);
    }

    public static synchronized EXToastUtils getInstance(Context context) {
        if (sInstance == null) sInstance = new EXToastUtils(context);
        return sInstance;
    }

    @Override
    protected int gravity() {
        return Gravity.CENTER;
    }
}
