/*
 * Static settings for the statistics SDK: the application context set by init, a fixed batch size,
 * the report threshold and interval, and a per-install id kept in the "mx_stat" preferences.
 */
package com.jalmelio.sdk.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 统计 SDK 的运行配置: 应用 Context、上报地址与上报节奏
 */
public class SdkConfig {

    private static Context context;
    private static String uuid;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** 每批上报的最多事件数 */
    public static int getQueryLimit() {
        return 50;
    }

    public static String getReportUrl() {
        return "http://stats.example/stat/report";
    }

    /** 缓存事件达到该数量即上报 */
    public static int getReportThreshold() {
        return 10;
    }

    /** 距上次上报超过该时长(毫秒)即上报 */
    public static long getReportInterval() {
        // Ten minutes: 10 * 60 * 1000 = 600000 ms.
        return 10 * 60 * 1000;
    }

    /** 首次使用时生成并保存的安装标识 */
    public static synchronized String getUuid() {
        // Cached after the first call, so the preferences are read only once. A new id is created
        // and saved only when none is stored, so the same id survives restarts while the
        // preferences remain.
        if (uuid == null) {
            SharedPreferences prefs = context.getSharedPreferences("mx_stat", Context.MODE_PRIVATE);
            uuid = prefs.getString("uuid", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                prefs.edit().putString("uuid", uuid).apply();
            }
        }
        return uuid;
    }
}
