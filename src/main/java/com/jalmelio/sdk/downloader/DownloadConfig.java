/*
 * Static holder for the download SDK's application context and settings; getContext returns null
 * until init has run.
 */
package com.jalmelio.sdk.downloader;

import android.content.Context;

/**
 * 下载 SDK 的全局配置
 */
public class DownloadConfig {

    private static Context context;
    private static boolean debug;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebug() {
        return debug;
    }

    /** 同时运行的下载任务数 */
    public static int getMaxConcurrent() {
        return 3;
    }
}
