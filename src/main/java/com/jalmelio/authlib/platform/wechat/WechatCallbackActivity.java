/*
 * Receives replies from the WeChat SDK. onCreate builds an API client and hands the launching
 * intent to handleIntent, which calls back onReq or onResp on this activity. A non-auth response
 * finishes the activity, while an auth response is cast and the activity stays open.
 */
package com.jalmelio.authlib.platform.wechat;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatCallbackActivity extends Activity implements IWXAPIEventHandler{

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("tmp", "WechatCallbackActivity");
        super.onCreate(savedInstanceState);
        // Uses the same app id string as WechatLogin. The false flag turns off the SDK's signature
        // check for this client.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("tmp", baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("tmp", "onResp" + baseResp);
        // Only this branch keeps the activity alive, so an auth reply leaves it on screen.
        if (baseResp instanceof SendAuth.Resp){
            final SendAuth.Resp sendAuthResp = (SendAuth.Resp) baseResp;

        }
        else {
            finish();
        }
    }

}
