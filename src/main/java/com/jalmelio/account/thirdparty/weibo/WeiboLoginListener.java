/*
 * Handles the Weibo SDK's outcome for a login. The value from the token object's c() is exchanged
 * at the token endpoint for an app token, and that token is stored in TokenStore before the
 * VoidCallback, which is subscribed to the request, is notified. The other two a overloads report
 * failures to the callback's onError as InternalException.
 */
package com.jalmelio.account.thirdparty.weibo;

import com.jalmelio.Logger;
import com.jalmelio.account.TokenStore;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.account.http.ApiClient;
import com.jalmelio.account.http.ApiResponse;
import com.jalmelio.account.pojo.TokenPojo;
import com.jalmelio.account.thirdparty.ThirdPartyAccountType;
import com.jalmelio.account.thirdparty.ThirdPartyService;
import com.jalmelio.exception.InternalException;
import com.sina.weibo.sdk.auth.d;
import com.sina.weibo.sdk.auth.e;

import rx.functions.Func1;

public class WeiboLoginListener implements d {

    private static final String TAG = "com.jalmelio.account.thirdparty.weibo.WeiboLoginListener";

    private VoidCallback listener;

    WeiboLoginListener(VoidCallback listener) {
        Logger.debug(TAG, "()");
        this.listener = listener;
    }

    @Override
    public void a(com.sina.weibo.sdk.auth.b token) {
        Logger.debug(TAG, "onSuccess()");
        this.loginByThirdPartyAccount(token.c());
    }

    @Override
    public void a(e uiError) {
        Logger.debug(TAG, "onFailure()");
        // b() is parsed as a decimal int for the exception code, with a() as the message.
        listener.onError(new InternalException(Integer.parseInt(uiError.b()), uiError.a()));
    }

    @Override
    public void a() {
        Logger.debug(TAG, "cancel()");
        // The fixed code -1002 marks this case for callers.
        listener.onError(new InternalException(-1002, "用户取消授权"));
    }

    private void loginByThirdPartyAccount(String accessToken) {
        Logger.debug(TAG, "loginByThirdPartyAccount()");
        // weibo, the lower-cased enum name, is sent as the type, and unlike binding no app token
        // is attached.
        ApiClient.getInstance()
                .createService(ThirdPartyService.class)
                .requestToken(ThirdPartyAccountType.WEIBO.name().toLowerCase(), accessToken)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<TokenPojo>, TokenPojo>() {
                    @Override
                    public TokenPojo call(ApiResponse<TokenPojo> tokenPojoApiResponse) {
                        // Non-200 codes are thrown from map as InternalException carrying the
                        // server's code and message, so doOnNext is skipped and onError is called.
                        if (200 == tokenPojoApiResponse.code) {
                            return tokenPojoApiResponse.data;
                        } else {
                            throw new InternalException(tokenPojoApiResponse.code, tokenPojoApiResponse.message);
                        }
                    }
                })
                .doOnNext(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        // The raw Action1 hands over an Object, so this cast relies on map having
                        // produced a TokenPojo. The token is stored before the callback's onNext
                        // runs.
                        TokenPojo tokenPojo = (TokenPojo) o;
                        TokenStore.saveToken(tokenPojo.token);
                    }
                })
                .subscribe(listener);
    }
}
