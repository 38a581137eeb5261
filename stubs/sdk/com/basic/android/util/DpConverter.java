package com.basic.android.util;

import android.content.res.Resources;

/**
 * Stand-in for the closed basic utility library's dp converter.
 */
public final class DpConverter {

    private DpConverter() {
    }

    public static float toPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
