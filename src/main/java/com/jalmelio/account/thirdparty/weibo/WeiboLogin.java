/*
 * Starts a Weibo login or bind for an Activity after installing the Weibo SDK with the static app
 * id, the app key and a fixed scope list. Each login or bind creates a fresh ssoHandler for the
 * given Activity and passes it the matching kind of listener. onActivityResult forwards result
 * data to the latest handler.
 */
package com.jalmelio.account.thirdparty.weibo;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.jalmelio.AppConfig;
import com.jalmelio.Logger;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.account.thirdparty.ThirdPartyLogin;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.d;

public class WeiboLogin implements ThirdPartyLogin {

    private static final String TAG = "com.jalmelio.account.thirdparty.weibo.WeiboLogin";

    /**
     * Replaced on each login or bind, and null until one of them runs.
     */
    private com.sina.weibo.sdk.auth.a.a ssoHandler;

    /**
     * Both values must be set before construction, because the constructor reads them into
     * AuthInfo.
     */
    private static String appKey;
    private static String appId;

    public static void setAppId(String appId) {
        WeiboLogin.appId = appId;
    }

    public static String getAppId() {
        return WeiboLogin.appId;
    }

    public static void setAppKey(String appKey) {
        WeiboLogin.appKey = appKey;
    }

    public WeiboLogin() {
        Logger.debug(TAG, "()");

        // WbSdk.install runs again on every construction. The scopes are concatenated into one
        // comma-separated string beginning email,direct_messages_read.
        com.sina.weibo.sdk.WbSdk.install(
                AppConfig.getApplication(),
                new AuthInfo(
                        AppConfig.getApplication(),
                        getAppId(),
                        appKey,
                        "email"
                                + ",direct_messages_read"
                                + ",direct_messages_write"
                                + ",friendships_groups_read"
                                + ",friendships_groups_write"
                                + ",statuses_to_me_read"
                                + ",follow_app_official_microblog"
                                + ",invitation_write"
                )
        );
    }

    @Override
    public void login(Activity activity, @NonNull VoidCallback callback) {
        Logger.debug(TAG, "login()");

        d listener = new WeiboLoginListener(callback);

        ssoHandler = new com.sina.weibo.sdk.auth.a.a(activity);
        // Only the listener differs from bind; the handler is built the same way.
        ssoHandler.a(listener);
    }

    @Override
    public void bind(Activity activity, @NonNull VoidCallback callback) {
        Logger.debug(TAG, "bind()");

        // 这里的实现跟登录一样
        d listener = new WeiboBindListener(callback);

        ssoHandler = new com.sina.weibo.sdk.auth.a.a(activity);
        ssoHandler.a(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult()");
        // Results arriving before any login or bind are ignored.
        if (null == ssoHandler) return;

        ssoHandler.a(requestCode, resultCode, data);
    }
}
