/*
 * Thin static wrappers over Umeng's MobclickAgent that report events, activity resume and pause
 * for stay time, and named page start and end.
 */
package com.jallalix.video.analytics;

import android.content.Context;

import androidx.annotation.Nullable;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计辅助
 */

public class AnalyticsHelper {
    /**
     * 统计发生次数
     * @param eventId 事件id
     */
    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * 统计带属性的事件发生次数
     * @param eventId   事件id
     * @param params    属性。偶数下标的值是键，奇数下标的值是值
     */
    public static void onEventWithParams(Context context, String eventId, String... params) {
        // Builds the map from consecutive argument pairs: ("a","1","b","2") gives {a=1, b=2}. An
        // odd trailing argument is dropped, so ("a","1","b") gives {a=1}, and a repeated key keeps
        // its last value.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length - 1; i++) {
            map.put(params[i], params[++i]);
        }
        MobclickAgent.onEvent(context, eventId, map);
    }

    /**
     * 页面停留统计:onResume()时调用
     */
    public static void onActivityResume(Context context) {
        MobclickAgent.onResume(context);
    }

    /**
     * 页面停留统计:onPause()时调用
     */
    public static void onActivityPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * 统计页面开始,params 不上报
     */
    public static void onPageStart(String pageName, @Nullable Map<String, String> params) {
        // The same pageName must later be passed to onPageEnd so that the start and end are
        // paired.
        MobclickAgent.onPageStart(pageName);
    }

    /**
     * 统计页面结束,params 不上报
     */
    public static void onPageEnd(String pageName, @Nullable Map<String, String> params) {
        MobclickAgent.onPageEnd(pageName);
    }
}
