package com.jalmelio.account.thirdparty.qq;

import androidx.annotation.NonNull;

import com.jalmelio.AppLogger;
import com.jalmelio.account.TokenStore;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.account.http.ApiClient;
import com.jalmelio.account.http.ApiResponse;
import com.jalmelio.account.pojo.TokenPojo;
import com.jalmelio.account.thirdparty.ThirdPartyAccountType;
import com.jalmelio.account.thirdparty.ThirdPartyService;
import com.jalmelio.exception.InternalException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import rx.b.g;

/**
 * Takes the QQ authorization result and, on success, exchanges the QQ access token for an app
 * token.
 */
public class QqLoginListener implements IUiListener {

    private static final String TAG = "com.jalmelio.account.thirdparty.a.c";

    private VoidCallback listener;

    QqLoginListener(@NonNull VoidCallback listener) {
        AppLogger.debug(TAG, "()");
        this.listener = listener;
    }

    @Override
    public void onComplete(Object o) {
        AppLogger.debug(TAG, "onComplete()");
        try {
            JSONObject data = (JSONObject) o;
            // Only access_token is read from the QQ result; other fields are ignored.
            String accessToken = data.getString("access_token");

            this.loginByThirdPartyAccount(accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(UiError uiError) {
        AppLogger.debug(TAG, "onError()");
        this.listener.onException(new InternalException(uiError.errorCode, uiError.errorMessage));
    }

    @Override
    public void onCancel() {
        AppLogger.debug(TAG, "onCancel()");
        this.listener.onException(new InternalException(-1002, "用户取消授权"));
    }

    private void loginByThirdPartyAccount(String accessToken) {
        AppLogger.debug(TAG, "loginByThirdPartyAccount()");
        ApiClient.getInstance()
                .createService(ThirdPartyService.class)
                .requestToken(ThirdPartyAccountType.QQ.name().toLowerCase(), accessToken)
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
