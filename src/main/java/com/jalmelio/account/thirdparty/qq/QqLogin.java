/*
 * Runs QQ login and bind through one Tencent instance built from the static app id. Both flows
 * call the SDK's login with the same scope list and differ only in which IUiListener they install.
 * onActivityResult hands the returned Intent to that stored listener.
 */
package com.jalmelio.account.thirdparty.qq;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.jalmelio.AppConfig;
import com.jalmelio.Logger;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.account.thirdparty.ThirdPartyLogin;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QqLogin implements ThirdPartyLogin {

    private static final String TAG = "com.jalmelio.account.thirdparty.qq.QqLogin";

    private Tencent tencent;

    /**
     * Overwritten by each login or bind, so results go to the most recently started flow.
     */
    private IUiListener listener;

    private static String appId;

    /**
     * Must be called before constructing QqLogin, because the constructor reads the id once.
     */
    public static void setAppId(String appId) {
        QqLogin.appId = appId;
    }

    public static String getAppId() {
        return QqLogin.appId;
    }

    public QqLogin() {
        Logger.debug(TAG, "()");

        tencent = Tencent.createInstance(getAppId(), AppConfig.getApplication());
    }

    @Override
    public void login(Activity activity, @NonNull VoidCallback callback) {
        Logger.debug(TAG, "login()");

        listener = new QqLoginListener(callback);

        String scopes = "get_simple_userinfo,get_user_info,get_user_profile,get_app_friends,upload_photo,add_topic";
        tencent.login(activity, scopes, listener);
    }

    @Override
    public void bind(Activity activity, @NonNull VoidCallback callback) {
        Logger.debug(TAG, "bind()");

        listener = new QqBindListener(callback);

        // 绑定使用登录的方法
        String scopes = "get_simple_userinfo,get_user_info,get_user_profile,get_app_friends,upload_photo,add_topic";
        tencent.login(activity, scopes, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult()");
        // Results arriving before any login or bind has started are dropped.
        if (null == listener) return;

        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }
}
