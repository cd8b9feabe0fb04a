/*
 * checkPermission returns true for any context and never queries the system.
 */
package com.photoselector.util;

import android.content.Context;

public class PermissionUtil {
    public static boolean checkPermission(Context context) {
        return true;
    }
}
