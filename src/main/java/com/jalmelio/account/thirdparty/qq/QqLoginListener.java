/*
 * Handles the QQ SDK's authorization result for a login. The access token from the SDK's JSON is
 * exchanged at the token endpoint for an app token. That token is saved to TokenStore before the
 * VoidCallback, which is subscribed to the request, is notified. SDK errors, cancellation and a
 * missing access_token go to the callback's onError.
 */
package com.jalmelio.account.thirdparty.qq;

import androidx.annotation.NonNull;

import com.jalmelio.Logger;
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

import rx.functions.Func1;

public class QqLoginListener implements IUiListener {

    private static final String TAG = "com.jalmelio.account.thirdparty.qq.QqLoginListener";

    private VoidCallback listener;

    QqLoginListener(@NonNull VoidCallback listener) {
        Logger.debug(TAG, "()");
        this.listener = listener;
    }

    @Override
    public void onComplete(Object o) {
        Logger.debug(TAG, "onComplete()");
        try {
            // A JSONObject is assumed; a missing access_token raises JSONException, which the
            // catch handles.
            JSONObject data = (JSONObject) o;
            String accessToken = data.getString("access_token");

            this.loginByThirdPartyAccount(accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
            this.listener.onError(e);
        }
    }

    @Override
    public void onError(UiError uiError) {
        Logger.debug(TAG, "onError()");
        this.listener.onError(new InternalException(uiError.errorCode, uiError.errorMessage));
    }

    @Override
    public void onCancel() {
        Logger.debug(TAG, "onCancel()");
        // Cancellation is reported as an error, distinguished only by its fixed code -1002.
        this.listener.onError(new InternalException(-1002, "用户取消授权"));
    }

    private void loginByThirdPartyAccount(String accessToken) {
        Logger.debug(TAG, "loginByThirdPartyAccount()");
        // The call runs on the io scheduler; map, doOnNext and the callback run on the main thread
        // because they follow observeOn. The type is the lower-cased enum name, so QQ is sent as
        // qq.
        ApiClient.getInstance()
                .createService(ThirdPartyService.class)
                .requestToken(ThirdPartyAccountType.QQ.name().toLowerCase(), accessToken)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<TokenPojo>, TokenPojo>() {
                    @Override
                    public TokenPojo call(ApiResponse<TokenPojo> tokenPojoApiResponse) {
                        // A 200 response yields its TokenPojo. Any other code is thrown as
                        // InternalException with the server's code and message, which skips
                        // doOnNext.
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
                        // produced a TokenPojo. Saving here happens before the callback's onNext,
                        // so the caller already finds the token in TokenStore.
                        TokenPojo tokenPojo = (TokenPojo) o;
                        TokenStore.saveToken(tokenPojo.token);
                    }
                })
                .subscribe(listener);
    }
}
