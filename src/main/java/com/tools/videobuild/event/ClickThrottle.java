/*
 * Lets a click through only when more than 800 ms have passed since the last allowed click; this
 * static timestamp is shared by every caller.
 */
package com.tools.videobuild.event;

import java.util.Calendar;

public class ClickThrottle {
    private static long lastClickTime;

    public static boolean isClickAllowed() {
        long time = Calendar.getInstance().getTimeInMillis();
        if (time - lastClickTime > 800) {
            lastClickTime = time;
            return true;
        }
        return false;
    }
}
