/*
 * Handles WeChat callbacks on top of WechatAuthActivity. An auth response with state "tm_auth" is
 * forwarded to LoginActivity as a "wechat_resp" intent with the code and error text, and this
 * screen finishes. Every other response goes to super.onResp. Login, bind and share failures show
 * a toast with the message, and a successful bind sets the bind-pending flag in BindStateManager.
 */
package com.zaldator.video.wxapi;

import android.content.Intent;
import android.widget.Toast;

import com.jalmelio.account.thirdparty.wechat.WechatAuthActivity;
import com.jalmelio.authlib.ui.activities.LoginActivity;
import com.jalmelio.authlib.util.BindStateManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 微信登录/绑定/分享结果回调页: 登录和绑定由 WechatAuthActivity 交给 passport (AccountMainActivity 回到前台时
 * 用存下的 token 登录, ManagerInfoActivity 据 bindPending 刷新); 登录页 LoginActivity 的授权 (state "tm_auth")
 * 以 wechat_resp 转交给它
 */
public class WXEntryActivity extends WechatAuthActivity {

    @Override
    public void onResp(BaseResp resp) {
        // This check comes before super.onResp, so "tm_auth" responses never reach the parent's
        // handling.
        if (resp instanceof SendAuth.Resp && "tm_auth".equals(((SendAuth.Resp) resp).state)) {
            startActivity(new Intent(this, LoginActivity.class).setAction("wechat_resp")
                    .putExtra("code", ((SendAuth.Resp) resp).code).putExtra("message", resp.errStr));
            finish();
            return;
        }
        super.onResp(resp);
    }

    @Override
    protected void onLoginError(int code, String message) {
        // The application context keeps the toast from referencing this short-lived activity.
        Toast.makeText(getApplicationContext(), "登录失败 " + message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onLoginSuccess() {
    }

    @Override
    protected void onBindError(int code, String message) {
        Toast.makeText(getApplicationContext(), "绑定失败 " + message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onBindSuccess() {
        // Only the flag is set here; this class does not read it back.
        BindStateManager.getInstance(this).setBindPending(true);
    }

    @Override
    protected void onShareError(int code, String message) {
        Toast.makeText(getApplicationContext(), "分享失败 " + message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onShareSuccess() {
    }
}
