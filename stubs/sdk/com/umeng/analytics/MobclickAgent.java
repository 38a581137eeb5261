/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), a closed analytics
 * service that no registry serves. It reports nothing anywhere: events, page timing and sign-ins
 * are written to the debug log only, so the app's calls run.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static class UMAnalyticsConfig {
        final String appKey;
        final String channelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        Log.d(TAG, "start channel=" + config.channelId);
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void setCatchUncaughtExceptions(boolean enable) {
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.d(TAG, "event " + eventId + " " + params);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onProfileSignIn(String uid) {
        Log.d(TAG, "sign in " + uid);
    }

    public static void onProfileSignIn(String provider, String uid) {
        Log.d(TAG, "sign in " + provider + " " + uid);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "sign off");
    }
}
