/*
 * Converts density-independent pixels to pixels and reports the screen width in pixels.
 */
package com.cyranor.filterlibrary.edit.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Density conversions and screen size for laying out edit views. */
public class FitViewHelper {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 gives
        // 26.25 + 0.5 = 26.75, so 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
}
