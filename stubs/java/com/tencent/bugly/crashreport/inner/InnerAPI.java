// Stands in for Bugly's InnerAPI (no crash reporting): only the application context it holds.
package com.tencent.bugly.crashreport.inner;

import android.app.ActivityThread;
import android.content.Context;

public class InnerAPI {
    public static Context context = ActivityThread.currentApplication();
}
