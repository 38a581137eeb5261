/*
 * Builds one shared Retrofit instance over OkHttp, with the auth interceptor on every request, a
 * three-second connect timeout, Gson conversion and RxJava observables, and creates service
 * interfaces from it. getJson and getJsonWithParams first unwrap the server envelope with
 * ResultMapper and then convert the JSON data to the requested class, leaving the choice of
 * threads to the caller. applySchedulers unwraps envelopes for typed services and sets the threads
 * itself.
 */
package com.jalmelio.netlib.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.jalmelio.netlib.entity.ApiResultEntity;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RetrofitClient {
    private static final String TAG = "com.jalmelio.netlib.api.RetrofitClient";
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a half-built client.
     */
    private static volatile RetrofitClient instance;
    private Retrofit retrofit;

    /**
     * Cached JSON service, created once from the singleton under the same class lock.
     */
    private static volatile JsonApiService apiService;

    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
            new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.i("RetrofitLog", "retrofitBack = " + message);
                }
            });

    private RetrofitClient() {
        OkHttpClient.Builder okHttpClientBuilder =
                new OkHttpClient().newBuilder();

        // for app header
        okHttpClientBuilder.addInterceptor(AuthInterceptor.getInstance());

        okHttpClientBuilder.connectTimeout(3, TimeUnit.SECONDS);

        // Relative addresses passed through @Url resolve against this base URL; absolute ones
        // replace it.
        this.retrofit = new Retrofit.Builder()
                .client(okHttpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("https://gateway.sample-net.example/")
                .build();
    }

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                // Checked again inside the lock because another thread may have created the client
                // while this one waited.
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    public static JsonApiService getApiService() {
        if (apiService == null) {
            synchronized (RetrofitClient.class) {
                if (apiService == null) {
                    apiService = getInstance().createService(JsonApiService.class);
                }
            }
        }
        return apiService;
    }

    public <T> T createService(Class<T> createInterface) {
        return this.retrofit.create(createInterface);
    }

    public <T> Observable<T> getJson(String url, final Class<T> type) {
        return getApiService().getJson(url)
                .map(new ResultMapper<JsonElement>())
                .map(new Func1<JsonElement, T>() {
                    @Override
                    public T call(JsonElement element) {
                        // A new Gson per item converts the envelope data; JSON whose shape doesn't
                        // match type fails here and reaches onError.
                        return new Gson().fromJson(element, type);
                    }
                });
    }

    public <T> Observable<T> getJsonWithParams(String url, Map<String, String> params, final Class<T> type) {
        return getApiService().getJsonWithParams(url, params)
                .map(new ResultMapper<JsonElement>())
                .map(new Func1<JsonElement, T>() {
                    @Override
                    public T call(JsonElement element) {
                        return new Gson().fromJson(element, type);
                    }
                });
    }

    public static <T> Observable<T> applySchedulers(Observable<ApiResultEntity<T>> observable) {
        return observable
                .map(new ResultMapper<T>())//将网络请求返回的数据由ApiResultEntity类型映射到真正的数据类型 T
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
