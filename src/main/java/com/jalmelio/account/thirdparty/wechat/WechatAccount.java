/*
 * Starts a WeChat OAuth request through the WeChat open SDK, either for login or for binding an
 * account. The reply arrives later in WechatAuthActivity, not in the callback passed here. The
 * static authType records which flow was started last, and that activity reads it to choose
 * between login and bind handling, so a login and a bind started close together share one value.
 * setAppId must run before the constructor, which creates and registers the API with the stored
 * id.
 */
package com.jalmelio.account.thirdparty.wechat;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.jalmelio.AppConfig;
import com.jalmelio.Logger;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.account.thirdparty.ThirdPartyLogin;
import com.jalmelio.exception.InternalException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatAccount implements ThirdPartyLogin {
    private static final String CLASS_TAG = WechatAccount.class.getName();

    enum AuthType {
        LOGIN,
        BIND;
    }

    private IWXAPI wxApi;
    /**
     * Package-visible and static so WechatAuthActivity can read the current mode when the reply
     * comes back; it defaults to LOGIN.
     */
    static AuthType authType = AuthType.LOGIN;
    private static String appId;

    public static void setAppId(String appId) {
        WechatAccount.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    public WechatAccount() {
        Logger.debug(CLASS_TAG, "()");
        wxApi = WXAPIFactory.createWXAPI(AppConfig.getApplication(), getAppId(), false);
        wxApi.registerApp(getAppId());
    }

    @Override
    public void login(Activity activity, @NonNull VoidCallback cb) {
        Logger.debug(CLASS_TAG, "login()");
        // Set before the request is sent, so the auth activity already sees LOGIN when the reply
        // arrives.
        authType = AuthType.LOGIN;
        startWechatAuth(cb);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(CLASS_TAG, "onActivityResult()");
    }

    /**
     * The callback is used only for the not-installed error. On success nothing here calls it,
     * because the result reaches WechatAuthActivity instead.
     */
    private void startWechatAuth(@NonNull VoidCallback cb) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "account_wx_login";
        if (!wxApi.isWXAppInstalled()) {
            cb.onError(new InternalException(-1012, "未安装客户端"));
            return;
        }
        wxApi.sendReq(req);
    }

    @Override
    public void bind(Activity activity, @NonNull VoidCallback callback) {
        Logger.debug(CLASS_TAG, "bind()");
        authType = AuthType.BIND;
        startWechatAuth(callback);
    }
}
