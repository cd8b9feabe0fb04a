// Stands in for the PLDroid player demo's status bar helper: shows or hides the status bar.
package com.pili.pldroid.playerdemo.utils;

import android.app.Activity;
import android.view.WindowManager;

public class StatuBarUtil {
    public static void setIsShowStatusBar(boolean show, Activity activity) {
        if (show) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
