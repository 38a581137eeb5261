/*
 * Converts dp to pixels using the context's display density.
 */
package com.cyranor.utilslibrary.utils;

import android.content.Context;

/** dp to px conversion. */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Rounds positive values to nearest: 1.5 dp at density 3 is 4.5 + 0.5, giving 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
