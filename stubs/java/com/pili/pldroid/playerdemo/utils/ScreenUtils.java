// Stands in for the PLDroid player demo's screen helper: the navigation bar height.
package com.pili.pldroid.playerdemo.utils;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {
    public static int getDaoHangLanHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
