/*
 * Starts WeChat login. The constructor creates and registers an API client, and login() sends an
 * authorization request for the snsapi_userinfo scope, but only when the WeChat app is installed.
 * The reply is not handled in this class.
 */
package com.jalmelio.authlib.platform.wechat;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatLogin {
    private IWXAPI api;
    private Activity activity;

    public WechatLogin(Activity activity) {
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(this.activity, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void login() {
        if (api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "tm_auth";
            api.sendReq(req);
            // The calling activity is finished right after the request is sent, so the caller
            // cannot rely on it afterwards.
            activity.finish();
        } else {
            Toast.makeText(activity, "你还未安装微信", Toast.LENGTH_SHORT).show();
        }
    }
}
