/*
 * Reads display sizes from the system Resources, which describe the device display rather than any
 * activity's window or configuration.
 */
package com.cyranor.scan.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes from the system resources.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // Looks up the platform's status_bar_height dimen by name and returns 0 when the id is not
        // found.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds positive values to nearest: 10 dp at density 2.75 is
        // 27.5 + 0.5, giving 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float getScreenRatio() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Height over width, so a portrait screen gives more than 1: 1080 by 2340 gives about
        // 2.17.
        return metrics.heightPixels * 1f / metrics.widthPixels;
    }
}
