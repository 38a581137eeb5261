package com.jallalix.video.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 辅助统计初始化
 */

public class AnalyticsInitializer {
    public static void initUmeng(Context context, String uid, String channel) {
        MobclickAgent.a(new MobclickAgent.a(context, "", channel));//初始化umeng
        MobclickAgent.b(false);
        MobclickAgent.c(uid);
        MobclickAgent.c(false);
        MobclickAgent.a(true);
    }
}
