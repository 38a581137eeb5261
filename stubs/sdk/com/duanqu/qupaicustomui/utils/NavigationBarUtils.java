/*
 * Stand-in for the navigation-bar helper of the closed short-video UI kit
 * (com.duanqu.qupaicustomui.utils), which no registry serves: reads the system's navigation bar
 * dimension.
 */
package com.duanqu.qupaicustomui.utils;

import android.content.Context;
import android.content.res.Resources;

public class NavigationBarUtils {

    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
