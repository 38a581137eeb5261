package com.tencent.liteav.demo.common.utils;

import android.view.View;
import android.view.Window;

public class SystemUiUtils {

    /** Hides the status and navigation bars until the user swipes them in. */
    public static void hideStatusNavigationBar(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
