package com.jalmelio;

import android.util.Log;

/**
 * <p>
 * 日志
 * <p>
 *
 * <p>
 * debug值为{@link AppConfig#isDebug()}
 * <p>
 */

public class Logger {

    /**
     * 打印调试日志
     * @param tag TAG
     * @param message 日志信息
     */
    public static void debug(String tag, String message) {
        if (AppConfig.isDebug()) {
            Log.d(tag, message);
        }
    }
}
