/*
 * Handles the Weibo SDK's outcome for a bind. The value from the token object's c() is posted as
 * the access token, with the stored app token, to the bind endpoint, and the VoidCallback is
 * subscribed to that request. The other two a overloads report failures to the callback's onError
 * as InternalException.
 */
package com.jalmelio.account.thirdparty.weibo;

import com.jalmelio.Logger;
import com.jalmelio.account.TokenStore;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.account.http.ApiClient;
import com.jalmelio.account.http.ApiResponse;
import com.jalmelio.account.thirdparty.ThirdPartyAccountType;
import com.jalmelio.account.thirdparty.ThirdPartyService;
import com.jalmelio.exception.InternalException;
import com.sina.weibo.sdk.auth.d;
import com.sina.weibo.sdk.auth.e;

import rx.functions.Func1;

public class WeiboBindListener implements d {

    private static final String TAG = "com.jalmelio.account.thirdparty.weibo.WeiboBindListener";

    private VoidCallback listener;

    WeiboBindListener(VoidCallback listener) {
        Logger.debug(TAG, "()");
        this.listener = listener;
    }

    @Override
    public void a(com.sina.weibo.sdk.auth.b token) {
        Logger.debug(TAG, "onSuccess()");
        // token.c() supplies the access token string that is sent to the server.
        this.bindThirdPartyAccount(token.c());
    }

    @Override
    public void a(e uiError) {
        Logger.debug(TAG, "onFailure()");
        // b() is parsed as a decimal int for the exception code, and a() becomes its message.
        listener.onError(new InternalException(Integer.parseInt(uiError.b()), uiError.a()));
    }

    @Override
    public void a() {
        Logger.debug(TAG, "cancel()");
        // Reported through onError with the fixed code -1002.
        listener.onError(new InternalException(-1002, "用户取消授权"));
    }

    private void bindThirdPartyAccount(String accessToken) {
        Logger.debug(TAG, "loginByThirdPartyAccount()");
        ApiClient.getInstance()
                .createService(ThirdPartyService.class)
                .bindOauthAccount(ThirdPartyAccountType.WEIBO.name().toLowerCase(), accessToken, TokenStore.getToken())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<Boolean>, Boolean>() {
                    @Override
                    public Boolean call(ApiResponse<Boolean> pojoApiResponse) {
                        // Only code 200 passes the Boolean through. Other codes are thrown from
                        // map as InternalException and reach onError on the main thread.
                        if (200 == pojoApiResponse.code) {
                            return pojoApiResponse.data;
                        } else {
                            throw new InternalException(pojoApiResponse.code, pojoApiResponse.message);
                        }
                    }
                })
                .subscribe(listener);
    }
}
