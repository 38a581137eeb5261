/*
 * Stand-in for the Weibo SDK entry (com.sina.weibo.sdk.WbSdk), which no registry serves. Weibo
 * sign-in and sharing are not rebuilt; install only keeps the app's settings.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
