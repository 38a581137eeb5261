/*
 * Reads sizes from DisplayMetrics: the given Context's metrics, or the system's when the Context
 * is null or no Context is passed. Several public methods only delegate to another under a
 * different name. System bar heights are looked up by name among the platform's dimen resources,
 * giving 0 when the name is absent.
 */
package com.jallalix.video.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp conversion. ScreenUtils and SystemBarUtils are this class under the other
 * names the callers use. Methods without a Context read the system display.
 */
public class DensityUtil {

    /**
     * This is read once, when the class loads, from the system display, and does not follow any
     * Context passed later.
     */
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    private static DisplayMetrics metrics(Context context) {
        return context == null ? Resources.getSystem().getDisplayMetrics()
                : context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Passing a null Context makes the conversion use the system display metrics.
        return dp2px(null, dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int getScreenWidth() {
        return getScreenWidth(null);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int screenHeight(Context context) {
        return getScreenHeight(context);
    }

    public static int getStatusBarHeight() {
        return getStatusBarHeight(null);
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return systemDimen(null, "navigation_bar_height");
    }

    public static boolean hasJellyBean() {
        // True from API level 16 upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    private static int systemDimen(Context context, String name) {
        Resources res = context == null ? Resources.getSystem() : context.getResources();
        // getIdentifier returns 0 for an unknown name, which the next line maps to a height of 0.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
