/*
 * Writes image-loader logs under one fixed tag. Errors log the throwable's text as the message,
 * plus its stack trace.
 */
package com.jalmelio.sdk.imageloader.utils;

import android.util.Log;

/**
 * 图片加载日志
 */
public class LogUtils {

    private static final String TAG = "jalmelio-image";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logException(Throwable t) {
        e(t);
    }
}
