/*
 * Runs QQ login: the constructor creates the SDK client, login() starts authorization with
 * loginListener, and on success the listener stores the openid and access token on that client and
 * then requests the user's profile. A readable profile is serialized with Gson and passed to
 * onLoginSuccessWithInfo. If reading any profile field throws, only the openid and token go to
 * onLoginSuccess. A login error, a cancel, or a null or unparsable first response shows a toast
 * and calls neither callback method. Profile errors and cancels only log.
 */
package com.jalmelio.authlib.platform.qq;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLogin {
    private QqLoginCallback callback;
    private Activity activity;

    public QqLogin(Activity activity, QqLoginCallback callback) {
        this.activity = activity;
        this.callback=callback;
        // tencent is assigned only here, so login() and the listener depend on the constructor
        // having run. The client gets the application context, while the activity is kept for
        // starting login and for toasts.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.activity.getApplicationContext());
    }

    public void login() {
        // The scope string is a comma-separated list of requested permissions. The result arrives
        // later, asynchronously, in loginListener.
        tencent.login(activity, "get_user_info,add_topic,get_simple_userinfo", loginListener);
    }

    public Tencent tencent;

    public IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            JSONObject jsonObject = (JSONObject) o;
            // The null check covers only an empty response. A response missing the openid or
            // access_token key throws JSONException and is handled in the catch below.
            if (jsonObject == null) {
                Toast.makeText(activity, "登录异常", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                final String openId = jsonObject.getString("openid");
                final  String accessToken = jsonObject.getString("access_token");
                tencent.setOpenId(openId);
                // The expiry argument is the current time in milliseconds, converted to a string.
                // The openid and token are set before getQQToken() so that UserInfo is built with
                // them.
                tencent.setAccessToken(accessToken, System.currentTimeMillis() + "");
                UserInfo userInfo = new UserInfo(activity, tencent.getQQToken());

                userInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        try {
                            JSONObject jsonObject = (JSONObject) response;
                            QqUserInfo qqUserInfo = new QqUserInfo();
                            qqUserInfo.nickname = jsonObject.getString("nickname");
                            qqUserInfo.gender = jsonObject.getString("gender");
                            qqUserInfo.province = jsonObject.getString("province");
                            qqUserInfo.city = jsonObject.getString("city");
                            qqUserInfo.figureurl_qq_1 = jsonObject.getString("figureurl_qq_1");
                            qqUserInfo.figureurl_qq_2 = jsonObject.getString("figureurl_qq_2");
                            Gson gs = new Gson();
                           Log.i("MX","onComplete-->"+gs.toJson(qqUserInfo).toString());
                            // Only the six fields read above go into the JSON string. openId and
                            // accessToken come from the enclosing scope, which is why they are
                            // final.
                            callback.onLoginSuccessWithInfo(openId,accessToken,gs.toJson(qqUserInfo).toString());
                        } catch (Exception e) {
                            // Any exception while reading the fields, for example a missing "city"
                            // key, falls back to the token-only callback so the login still
                            // reports success.
                            callback.onLoginSuccess(openId,accessToken);
                        }
                    }
                    @Override
                    public void onError(UiError uiError) {
                        Log.i("MX","onError-->");

                    }
                    @Override
                    public void onCancel() {
                        Log.i("MX","onCancel-->");
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, "登录异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(activity, uiError.errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(activity, "取消登录", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Implemented by the caller. Each completed profile request calls exactly one of these two
     * methods, depending on whether the profile fields could be read.
     */
    public interface QqLoginCallback {
        void onLoginSuccess(String openid,String accesstoken);
        void onLoginSuccessWithInfo(String openid,String accesstoken,String info);
    }
}
