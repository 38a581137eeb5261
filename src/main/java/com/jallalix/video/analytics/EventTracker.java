/*
 * Passes a key and label to Umeng's profile sign-in, and flush signs that profile off again.
 */
package com.jallalix.video.analytics;

import com.umeng.analytics.MobclickAgent;

public class EventTracker {
    public static void onEventWithLabel(String key, String label) {
        MobclickAgent.onProfileSignIn(key, label);
    }

    public static void flush() {
        MobclickAgent.onProfileSignOff();
    }
}
