/*
 * Logging for the download SDK: debug messages appear only when DownloadConfig reports debug mode,
 * and errors are always logged.
 */
package com.jalmelio.sdk.downloader.utils;

import android.util.Log;

import com.jalmelio.sdk.downloader.DownloadConfig;

/**
 * 下载 SDK 日志, 调试模式下输出
 */
public class DownloadLogger {

    public static void d(String tag, String msg) {
        if (DownloadConfig.isDebug()) Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
