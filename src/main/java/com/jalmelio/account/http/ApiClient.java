/*
 * Lazily builds one Retrofit instance for the process, with an OkHttp client that passes every
 * request through SignInterceptor, Gson for bodies and an RxJava call adapter so service methods
 * return Observables. The base URL is fixed when the instance is first built, so AppConfig's debug
 * flag must be set before the first request.
 */
package com.jalmelio.account.http;

import com.jalmelio.AppConfig;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * <p>
 * 接口请求
 * <p>
 */

public class ApiClient {

    private static ApiClient instance;
    private Retrofit retrofit;

    private ApiClient() {
        retrofit = new Retrofit.Builder()
                .client(createOkHttpClient())
                .baseUrl(AppConfig.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }


    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    private OkHttpClient createOkHttpClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(new SignInterceptor())
                .build();
    }

    public <T> T createService(Class<T> serviceClass) {
        // JalmelioAccount calls this for every operation, getting a new service proxy over the
        // same Retrofit.
        return retrofit.create(serviceClass);
    }
}
