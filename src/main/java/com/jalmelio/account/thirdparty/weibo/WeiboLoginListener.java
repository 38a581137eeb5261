package com.jalmelio.account.thirdparty.weibo;

import com.jalmelio.AppLogger;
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

import rx.b.g;

/**
 * Takes the Weibo authorization result and exchanges the Weibo access token for an app token.
 */
public class WeiboLoginListener implements d {

    private static final String TAG = "com.jalmelio.account.thirdparty.b.c";

    private VoidCallback listener;

    WeiboLoginListener(VoidCallback listener) {
        AppLogger.debug(TAG, "()");
        this.listener = listener;
    }

    @Override
    public void a(com.sina.weibo.sdk.auth.b token) {
        AppLogger.debug(TAG, "onSuccess()");
        // This value is sent as the access_token query parameter of the token request.
        this.loginByThirdPartyAccount(token.c());
    }

    @Override
    public void a(e uiError) {
        AppLogger.debug(TAG, "onFailure()");
        // The error code comes as a string; Integer.parseInt throws NumberFormatException if it is
        // not numeric.
        listener.onException(new InternalException(Integer.parseInt(uiError.b()), uiError.a()));
    }

    @Override
    public void a() {
        AppLogger.debug(TAG, "cancel()");
        listener.onException(new InternalException(-1002, "用户取消授权"));
    }

    private void loginByThirdPartyAccount(String accessToken) {
        AppLogger.debug(TAG, "loginByThirdPartyAccount()");
        ApiClient.getInstance()
                .createService(ThirdPartyService.class)
                .requestToken(ThirdPartyAccountType.WEIBO.name().toLowerCase(), accessToken)
                .b(rx.e.a.b())
                .a(rx.a.b.a.a())
                .b(new g<ApiResponse<TokenPojo>, TokenPojo>() {
                    @Override
                    public TokenPojo a(ApiResponse<TokenPojo> tokenPojoApiResponse) {
                        // Any code other than 200 is thrown as an InternalException with the
                        // server's code and message instead of returning a token.
                        if (200 == tokenPojoApiResponse.code) {
                            return tokenPojoApiResponse.data;
                        } else {
                            throw new InternalException(tokenPojoApiResponse.code, tokenPojoApiResponse.message);
                        }
                    }
                })
                .a(new rx.b.b() {
                    @Override
                    public void call(Object o) {
                        // The saved token is what later bind requests send through
                        // TokenStore.getToken().
                        TokenPojo tokenPojo = (TokenPojo) o;
                        TokenStore.saveToken(tokenPojo.token);
                    }
                })
                .a(listener);
    }
}
