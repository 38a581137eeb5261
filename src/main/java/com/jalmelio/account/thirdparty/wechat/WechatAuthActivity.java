/*
 * Receives WeChat SDK replies and turns them into login, bind or share outcomes, which it delivers
 * to the subclass's abstract hooks. onCreate hands the launching intent to the SDK, which calls
 * onResp. A successful auth reply trades the returned code with the server, and the activity
 * observes that Rx request itself, so onNext and onError report the result and then finish. Which
 * hook fires depends on the reply's type and on the static WechatAccount.authType set when the
 * request started. A failed reply has its SDK error code mapped to a fixed app code and message
 * before the activity finishes.
 */
package com.jalmelio.account.thirdparty.wechat;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.jalmelio.Logger;
import com.jalmelio.account.TokenStore;
import com.jalmelio.account.http.ApiClient;
import com.jalmelio.account.http.ApiResponse;
import com.jalmelio.account.pojo.TokenPojo;
import com.jalmelio.account.thirdparty.ThirdPartyAccountType;
import com.jalmelio.account.thirdparty.ThirdPartyService;
import com.jalmelio.exception.InternalException;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import rx.functions.Func1;
import rx.Observer;

public abstract class WechatAuthActivity extends Activity implements IWXAPIEventHandler, Observer<Object> {
    private static final String TAG = WechatAuthActivity.class.getName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Reads the app id stored through WechatAccount.setAppId, so that must have been set in
        // this process.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, WechatAccount.getAppId(), false);
        wxApi.registerApp(WechatAccount.getAppId());
        // The SDK parses the intent and dispatches it to onReq or onResp on this handler.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Logger.debug(TAG, "onReq()");
        //do nothing
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.debug(TAG, "onResp()");
        // Any errCode other than ERR_OK, including cancel and denial, goes to onAuthFailure.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            onAuthSuccess(resp);
        } else {
            onAuthFailure(resp);
        }
    }

    /**
     * Auth success does not finish here; the activity stays open until the server call ends in
     * onNext or onError. A response of any other type also leaves it open.
     */
    protected void onAuthSuccess(BaseResp resp) {
        Logger.debug(TAG, "onAuthSuccess()");
        // Each cast to SendAuth.Resp happens only after the type has been checked as
        // COMMAND_SENDAUTH; authType then picks login or bind.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && WechatAccount.AuthType.LOGIN.equals(WechatAccount.authType)) {
            loginWithWechatCode(((SendAuth.Resp) resp).code);
        }
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && WechatAccount.AuthType.BIND.equals(WechatAccount.authType)) {
            bindWithWechatCode(((SendAuth.Resp) resp).code);
        }
        // A share reply finishes at once, since no server call is waiting.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            onShareSuccess();
            finish();
        }
    }

    protected void onAuthFailure(BaseResp resp) {
        Logger.debug(TAG, "onAuthFailure()");
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && WechatAccount.AuthType.LOGIN.equals(WechatAccount.authType)) {
            handleLoginError(resp);
        }
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && WechatAccount.AuthType.BIND.equals(WechatAccount.authType)) {
            handleBindError(resp);
        }
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            handleShareError(resp);
        }
        // Every failure finishes the activity, even for a reply type that none of the three
        // branches match.
        finish();
    }

    /**
     * Maps SDK error codes to app codes: user cancel becomes -1002, denial becomes -1003, and
     * anything else becomes -1013.
     */
    private void handleLoginError(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                onLoginError(-1002, "用户取消授权");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                onLoginError(-1003, "用户拒绝授权");
                break;
            default:
                onLoginError(-1013, "授权失败");
                break;
        }
    }

    /**
     * Same mapping as handleLoginError, reported to onBindError.
     */
    private void handleBindError(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                onBindError(-1002, "用户取消授权");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                onBindError(-1003, "用户拒绝授权");
                break;
            default:
                onBindError(-1013, "授权失败");
                break;
        }
    }

    /**
     * Same mapping again, reported to onShareError with the same auth messages.
     */
    private void handleShareError(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                onShareError(-1002, "用户取消授权");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                onShareError(-1003, "用户拒绝授权");
                break;
            default:
                onShareError(-1013, "授权失败");
                break;
        }
    }

    private void loginWithWechatCode(String code) {
        Logger.debug(TAG, "loginByThirdPartyAccount()");
        // Exchanges the auth code for a token under the account type "wechat", which is WECHAT
        // lower-cased. The request runs on the io scheduler; mapping, token saving and this
        // observer's callbacks run on the main thread.
        ApiClient.getInstance()
                .createService(ThirdPartyService.class)
                .requestToken(ThirdPartyAccountType.WECHAT.name().toLowerCase(), code)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<TokenPojo>, TokenPojo>() {
                    @Override
                    public TokenPojo call(ApiResponse<TokenPojo> resp) {
                        // A non-200 body code becomes an InternalException with the server's code
                        // and message, so it reaches onError like a network error.
                        if (resp.code != 200) {
                            throw new InternalException(resp.code, resp.message);
                        }
                        return resp.data;
                    }
                })
                .doOnNext(new rx.functions.Action1() {
                    @Override
                    public void call(Object tokenPojo) {
                        // doOnNext runs before the subscriber's onNext, so the token is in
                        // TokenStore by the time onLoginSuccess is called.
                        handleToken((TokenPojo) tokenPojo);
                    }

                    public void handleToken(TokenPojo tokenPojo) {
                        TokenStore.saveToken(tokenPojo.token);
                    }
                })
                .subscribe(this);
    }

    private void bindWithWechatCode(String code) {
        Logger.debug(TAG, "bindThirdPartyAccount()");
        // Sends the code together with the token already in TokenStore, tying the WeChat account
        // to the current session.
        ApiClient.getInstance()
                .createService(ThirdPartyService.class)
                .bindOauthAccount(ThirdPartyAccountType.WECHAT.name().toLowerCase(), code, TokenStore.getToken())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<Boolean>, Boolean>() {
                    @Override
                    public Boolean call(ApiResponse<Boolean> resp) {
                        // Same rule as the login mapping: a body code other than 200 is thrown as
                        // an InternalException and reaches onError.
                        if (resp.code != 200) {
                            throw new InternalException(resp.code, resp.message);
                        }
                        return resp.data;
                    }
                })
                .subscribe(this);
    }

    @Override
    public void onCompleted() {
        Logger.debug(TAG, "onCompleted()");
    }

    @Override
    public void onError(Throwable t) {
        Logger.debug(TAG, "onError()");
        InternalException throwable;
        // Other throwables, such as network failures, are wrapped, so both branches yield a code
        // and a message for the hooks.
        if (t instanceof InternalException) {
            throwable = (InternalException) t;
        } else {
            throwable = new InternalException(t);
        }
        Logger.debug(TAG, "onError() code: " + throwable.getCode() + "\tmessage: " + throwable.getMessage());
        // The two checks are separate ifs, but authType holds a single value, so at most one hook
        // runs.
        if (WechatAccount.AuthType.LOGIN.equals(WechatAccount.authType)) {
            onLoginError(throwable.getCode(), throwable.getMessage());
        }
        if (WechatAccount.AuthType.BIND.equals(WechatAccount.authType)) {
            onBindError(throwable.getCode(), throwable.getMessage());
        }
        finish();
    }

    @Override
    public void onNext(Object object) {
        Logger.debug(TAG, "onNext()");
        // Any emitted value counts as success; the bind Boolean itself is not examined.
        if (WechatAccount.AuthType.LOGIN.equals(WechatAccount.authType)) {
            onLoginSuccess();
        }
        if (WechatAccount.AuthType.BIND.equals(WechatAccount.authType)) {
            onBindSuccess();
        }
        finish();
    }

    /**
     * Hooks that a concrete subclass implements. Each is called just before finish, and each error
     * hook receives either a mapped SDK code or the server's code.
     */
    protected abstract void onLoginError(int code, String message);

    protected abstract void onLoginSuccess();

    protected abstract void onBindError(int code, String message);

    protected abstract void onBindSuccess();

    protected abstract void onShareError(int code, String message);

    protected abstract void onShareSuccess();
}
