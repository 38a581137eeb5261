/*
 * Handles the QQ SDK's authorization result for a bind. The access token from the SDK's JSON is
 * sent with the stored app token to the bind endpoint, and the VoidCallback is subscribed to that
 * request so it receives the server's answer. SDK errors, cancellation and a missing access_token
 * are reported through the callback's onError instead.
 */
package com.jalmelio.account.thirdparty.qq;

import androidx.annotation.NonNull;

import com.jalmelio.Logger;
import com.jalmelio.account.TokenStore;
import com.jalmelio.account.callback.VoidCallback;
import com.jalmelio.account.http.ApiClient;
import com.jalmelio.account.http.ApiResponse;
import com.jalmelio.account.thirdparty.ThirdPartyAccountType;
import com.jalmelio.account.thirdparty.ThirdPartyService;
import com.jalmelio.exception.InternalException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Func1;

public class QqBindListener implements IUiListener {

    private static final String TAG = "com.jalmelio.account.thirdparty.qq.QqBindListener";

    private VoidCallback listener;

    QqBindListener(@NonNull VoidCallback listener) {
        Logger.debug(TAG, "()");
        this.listener = listener;
    }

    @Override
    public void onComplete(Object o) {
        Logger.debug(TAG, "onComplete()");
        try {
            // Assumes the SDK passes a JSONObject; getString throws JSONException when
            // access_token is absent, and the catch turns that into onError.
            JSONObject data = (JSONObject) o;
            String accessToken = data.getString("access_token");

            this.bindThirdPartyAccount(accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
            this.listener.onError(e);
        }
    }

    @Override
    public void onError(UiError uiError) {
        Logger.debug(TAG, "onError()");
        // The SDK's error code and message are carried over unchanged.
        this.listener.onError(new InternalException(uiError.errorCode, uiError.errorMessage));
    }

    @Override
    public void onCancel() {
        Logger.debug(TAG, "onCancel()");
        this.listener.onError(new InternalException(-1002, "用户取消授权"));
    }

    private void bindThirdPartyAccount(String accessToken) {
        Logger.debug(TAG, "bindThirdPartyAccount()");
        // The request runs on the io scheduler, while map and the callback run on the Android main
        // thread because they follow observeOn. The type parameter is the enum name lower-cased,
        // so QQ is sent as qq.
        ApiClient.getInstance()
                .createService(ThirdPartyService.class)
                .bindOauthAccount(ThirdPartyAccountType.QQ.name().toLowerCase(), accessToken, TokenStore.getToken())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<Boolean>, Boolean>() {
                    @Override
                    public Boolean call(ApiResponse<Boolean> pojoApiResponse) {
                        // Only code 200 passes the data through. Any other code, e.g. 401, is
                        // thrown as InternalException(401, message) and reaches the callback's
                        // onError.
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
