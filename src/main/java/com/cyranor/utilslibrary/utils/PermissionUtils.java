/*
 * Reports whether the app currently holds one runtime permission, checked through ContextCompat.
 */
package com.cyranor.utilslibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Runtime permission checks. */
public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        // True only for PERMISSION_GRANTED. It checks and never requests, so a false result needs
        // a separate permission request.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermission(Context context, String permission) {
        return hasPermission(context, permission);
    }
}
