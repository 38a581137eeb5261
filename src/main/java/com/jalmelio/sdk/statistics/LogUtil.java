/*
 * Debug logging for the statistics SDK, switched by the flag that Statistics.setDebug sets; log is
 * an alias of debug.
 */
package com.jalmelio.sdk.statistics;

import android.util.Log;

/**
 * 统计 SDK 日志, 仅在调试模式输出
 */
public class LogUtil {

    static boolean debug;

    public static void debug(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }
}
