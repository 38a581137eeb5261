/*
 * Starts Umeng analytics with the given channel, signs the profile in under the user id, turns off
 * automatic activity duration tracking and lets the agent catch uncaught exceptions.
 */
package com.jallalix.video.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 辅助统计初始化
 */

public class AnalyticsInitializer {
    public static void initUmeng(Context context, String uid, String channel) {
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, "", channel));//初始化umeng
        MobclickAgent.setDebugMode(false);
        MobclickAgent.onProfileSignIn(uid);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setCatchUncaughtExceptions(true);
    }
}
