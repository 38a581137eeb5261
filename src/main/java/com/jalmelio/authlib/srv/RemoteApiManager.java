/*
 * Builds one Retrofit client and the ApiService proxy for the account endpoints. The nested holder
 * classes make creation lazy. The first getApiService call loads ApiServiceHolderHolder, which
 * makes RemoteApiHolder construct the manager and its OkHttp client. Every request passes through
 * AuthHeaderInterceptor, which appends a token, timestamp, signature and device summary as query
 * parameters. Responses are parsed by Gson into ApiResultEntity and returned as RxJava
 * Observables.
 */
package com.jalmelio.authlib.srv;

import android.util.Log;

import com.jalmelio.authlib.AuthFacade;
import com.jalmelio.authlib.ApiUrls;
import com.jalmelio.authlib.AuthSdk;
import com.jalmelio.authlib.entity.AlcDeviceInfo;
import com.jalmelio.netlib.entity.ApiResultEntity;
import com.jalmelio.authlib.entity.RegionInfo;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.entity.UserProfile;
import com.jalmelio.authlib.util.SignUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public class RemoteApiManager {

    private static final String TAG = "com.jalmelio.authlib.srv.RemoteApiManager";
    private Retrofit retrofit;
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String s) {
            Log.i("double","retrofitBack = "+s);
        }
    });

    private static class ApiServiceHolderHolder {
        /**
         * JVM class initialization runs once under the class-init lock, so the proxy is created on
         * first use and then shared.
         */
        static final ApiService instance = RemoteApiHolder.instance.retrofit.create(ApiService.class);
    }

    public static ApiService getApiService() {
        return ApiServiceHolderHolder.instance;
    }

    private static class RemoteApiHolder {
        static final RemoteApiManager instance = new RemoteApiManager();
    }

    private RemoteApiManager() {
        Log.i("MX","RemoteApiManager--->"+this.toString());
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder().addInterceptor(new AuthHeaderInterceptor());
        // Only the connect and write timeouts are set to 5 seconds. The read timeout keeps
        // OkHttp's default.
        clientBuilder.connectTimeout(5, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(5, TimeUnit.SECONDS);
        Log.i("double","RemoteApiManager--"+"url->");

        retrofit = new Retrofit.Builder()
                .client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(ApiUrls.getBaseUrl())
                .build();
    }

    public interface ApiService {
        @FormUrlEncoded
        @POST("user.php?do=Accounts.Login.Jalmelio")
        Observable<ApiResultEntity<UserAuthInfo>> loginJalmelio(
                @Field("username") CharSequence username,
                @Field("password") CharSequence password);

        @GET("user.php?do=Accounts.Login.QQ")
        Observable<ApiResultEntity<UserAuthInfo>> loginQq(
                @Query("openid") CharSequence openId,
                @Query("access_token") CharSequence accessToken,
                @Query("userInfo") CharSequence userInfo);

        @GET("user.php?do=Accounts.Login.Wechat")
        Observable<ApiResultEntity<UserAuthInfo>> loginWechat(
                @Query("code") CharSequence code);

        @POST("user/login")
        Observable<ApiResultEntity<UserAuthInfo>> loginWithToken(
                @QueryMap Map<String, String> options);

        @GET("user/update/detail")
        Observable<ApiResultEntity<UserProfile>> getUserProfileDetail();

        /**
         * An absolute URL in the annotation replaces the base URL for this call only.
         */
        @GET("http://mobile.example/json.php?do=User.Misc.Location")
        Observable<ApiResultEntity<ArrayList<RegionInfo>>> getRegions();

        @FormUrlEncoded
        @POST("accounts.php?do=Password.Modify")
        Observable<ApiResultEntity<Boolean>> modifyPassword(
                @Field("password_old") String oldPassword,
                @Field("password_new") String newPassword);

        /**
         * The part name contains a closing quote, so the header reads name="avatar";
         * filename="image.jpg" whatever the real file is called. uploadThumb uses the same pattern
         * with "thumb".
         */
        @Multipart
        @POST("user/update")
        Observable<ApiResultEntity<Boolean>> uploadAvatar(
                @Part("avatar\"; filename=\"image.jpg") RequestBody avatar);
        @Multipart
        @POST("user.php?do=Accounts.Profile.Modify")
        Observable<ApiResultEntity<Boolean>> uploadThumb(
                @Part("thumb\"; filename=\"image.jpg") RequestBody thumb);

        @POST("user/update")
        Observable<ApiResultEntity<Boolean>> updateProfileFields(
                @QueryMap Map<String, String> options);
    }

    // Adds token, timestamp, signature and device info to every request
    public class AuthHeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // The original method and body are kept, and only the URL gains parameters. Existing
            // query parameters such as do=... stay in place, ahead of the new ones.
            Request request = chain.request();
            HttpUrl.Builder newApi = request.url().newBuilder();
            newApi.addQueryParameter("token", AuthFacade.getToken());
            Log.i("double","RemoteApiManager===newRequest===api==MxUserAPI.token()====");
            String timestamp = String.valueOf(System.currentTimeMillis());
            newApi.addQueryParameter("timestamp", timestamp);
            // The sign uses the same timestamp as above and calls AuthFacade.getToken() a second
            // time. The signed token matches the sent one only if both calls return the same
            // value.
            newApi.addQueryParameter("sign", SignUtil.sign(AuthFacade.getToken(), timestamp));
            // The device summary comes from the SDK's application object, so AuthSdk must hold it
            // before the first request is made.
            newApi.addQueryParameter("mobileInfo", AlcDeviceInfo.getInstance(AuthSdk.getApplication()).getSummaryString());
            Request newRequest = request.newBuilder()
                    .method(request.method(), request.body())
                    .url(newApi.build())
                    .build();

            Log.i("double","RemoteApiManager===newRequest===api==url===="+newRequest.url().encodedPath());
            return chain.proceed(newRequest);
        }
    }
}
