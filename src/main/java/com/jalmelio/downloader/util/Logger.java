/*
 * Wraps android Log under one fixed tag and prints nothing unless the static debug flag is true.
 * The short and alias methods each route to debug, info or trace, which map to the d, i and v log
 * levels.
 */
package com.jalmelio.downloader.util;

import android.util.Log;

/**
 * 下载器日志, debug 为 true 时输出
 */
public class Logger {

    private static final String TAG = "jalmelio-downloader";

    public static boolean debug;

    public static void debug(String msg) {
        if (debug) Log.d(TAG, msg);
    }

    public static void info(String msg) {
        if (debug) Log.i(TAG, msg);
    }

    public static void trace(String msg) {
        if (debug) Log.v(TAG, msg);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void v(String msg) {
        trace(msg);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void verbose(String msg) {
        trace(msg);
    }
}
