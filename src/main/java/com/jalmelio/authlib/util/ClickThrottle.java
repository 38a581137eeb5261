/*
 * Rejects a tap that comes within 600 ms of the last accepted one, using a single static timestamp
 * shared by all callers.
 */
package com.jalmelio.authlib.util;

import java.util.Calendar;

public class ClickThrottle {
    private static long lastTime = 0;

    /**
     * 两次点击间隔采用600ms
     *
     * @return true：点击大于600ms
     * <p/>
     * false：点击小于600ms
     */
    public static boolean tryAcquire() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Using abs also accepts a clock set back by more than 600 ms. For example, with last
        // 10000, a tap at 10500 gives false and a tap at 10700 gives true.
        if (Math.abs(currentTime - lastTime) > 600) {
            lastTime = currentTime;
            return true;
        }
        return false;
    }
}
