/*
 * Rewrites each outgoing OkHttp request before it is sent. It appends the token, a timestamp and a
 * signature built from both as query parameters, adds a device-info JSON parameter once a context
 * is set, and copies a stored token into a token header when one exists. The interceptor is one
 * shared instance, so setContext must run before requests for the device info and the header to be
 * added; until then only the first three parameters are attached.
 */
package com.jalmelio.netlib.api;

import android.content.Context;
import android.util.Log;

import com.jalmelio.authlib.srv.AuthManager;
import com.jalmelio.authlib.util.SignUtil;

import java.io.IOException;

import netlib.util.SharedPrefs;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 统一header 头
 * <p>
 * 为每个请求添加 token、timestamp、sign、mobileInfo 查询参数, 并在有本地 token 时添加 token 请求头
 */

public class AuthInterceptor implements Interceptor {

    /**
     * Application context rather than the caller's context; null until setContext runs.
     */
    private Context appContext;

    public static AuthInterceptor getInstance() {
        return AuthInterceptorHolder.instance;
    }

    /**
     * 内部类单例实现api拦截器
     */
    private static class AuthInterceptorHolder {
        static final AuthInterceptor instance = new AuthInterceptor();
    }

    public void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();

        String token = AuthManager.getInstance().getToken();
        // The same millisecond timestamp string is both sent and signed, so both must come from
        // this one value.
        long currentTime = System.currentTimeMillis();//timestamp

        HttpUrl.Builder builder = request.url().newBuilder()
                .addQueryParameter("token", token);

        String timestamp = String.valueOf(currentTime);

        builder.addQueryParameter("timestamp", timestamp);
        builder.addQueryParameter("sign", SignUtil.sign(token, timestamp));


        if (appContext != null) {
            String deviceInfo = DeviceInfo.getInstance(appContext).toJson();

            // The cached JSON is used when the summary's vcode is positive; otherwise the uncached
            // form is built.
            if (DeviceInfo.getInstance(appContext).getSummary().vcode > 0) {
                builder.addQueryParameter("mobileInfo", deviceInfo);
            } else {
                builder.addQueryParameter("mobileInfo",
                        DeviceInfo.getInstance(appContext).toJsonUncached());
            }
        }

        // Read from shared preferences under the key token, separately from the AuthManager token
        // used above; an empty value means no header is added.
        String authorizationVal = null;
        if (appContext != null) {
            authorizationVal = SharedPrefs.getValue(appContext, "token", "");
        }

        Request newRequest;
        if (authorizationVal != null && !authorizationVal.isEmpty()) {
            // Method and body are carried over unchanged; only the URL and, here, the header
            // differ.
            newRequest = request.newBuilder()
                    .method(request.method(), request.body())
                    .header("token", authorizationVal)
                    .url(builder.build())
                    .build();
        } else {
            newRequest = request.newBuilder()
                    .method(request.method(), request.body())
                    .url(builder.build())
                    .build();
        }
        Log.i("ApiTrace", "ApiInterceptor===newRequest===api==method====" + newRequest.method());

        return chain.proceed(newRequest);
    }

}
