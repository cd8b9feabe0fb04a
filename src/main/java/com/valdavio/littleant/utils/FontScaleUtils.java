package com.valdavio.littleant.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

/** The app's text size: a font scale kept in preferences and applied to each activity's resources. */
public class FontScaleUtils {
    private static final float[] SCALES = {0.85f, 1f, 1.15f, 1.3f};
    private static final String[] STYLES = {"小", "标准", "大", "超大"};
    private final Context mContext;
    private final SharedPreferences mPrefs;

    private FontScaleUtils(Context context) {
        mContext = context;
        mPrefs = context.getApplicationContext().getSharedPreferences("font_scale", Context.MODE_PRIVATE);
    }

    /** Bound to the given context, whose resources displayFontScale updates. */
    public static FontScaleUtils getInstance(Context context) {
        return new FontScaleUtils(context);
    }

    public float getFontScale() {
        return mPrefs.getFloat("fontScale", 1f);
    }

    public void setFontScale(float scale) {
        mPrefs.edit().putFloat("fontScale", scale).apply();
    }

    /** Name of the nearest size step, e.g. "标准" for 1.0. */
    public String getSizeStyle() {
        float scale = getFontScale();
        int best = 0;
        for (int i = 1; i < SCALES.length; i++)
            if (Math.abs(SCALES[i] - scale) < Math.abs(SCALES[best] - scale)) best = i;
        return STYLES[best];
    }

    public void displayFontScale() {
        Resources res = mContext.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale == getFontScale()) return;
        config.fontScale = getFontScale();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
