package com.valdavio.littleant.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows short toasts; a new one replaces the one still on screen. Safe to call off the main thread. */
public class ToastUtils {
    private static ToastUtils sInstance;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    protected final Context mContext;
    private Toast mToast;

    protected ToastUtils(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ToastUtils getInstance(Context context) {
        if (sInstance == null) sInstance = new ToastUtils(context);
        return sInstance;
    }

    protected int gravity() {
        return 0;
    }

    public void show(int resId) {
        show(mContext.getString(resId));
    }

    public void show(final String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            HANDLER.post(new Runnable() {
                public void run() {
                    show(text);
                }
            });
            return;
        }
        if (mToast != null) mToast.cancel();
        mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        if (gravity() != 0) mToast.setGravity(gravity(), 0, 0);
        mToast.show();
    }
}
