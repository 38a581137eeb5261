package com.jalmelio.sdk.statistics.model.net;

import com.jalmelio.sdk.statistics.model.net.converter.StringConverterFactory;
import com.jalmelio.sdk.statistics.model.net.interceptor.EncryptingInterceptor;

import okhttp3.w;

import retrofit2.m;

public class RetrofitClient {

    private static RetrofitClient instance;

    private w       httpClient;
    private m retrofit;


    private RetrofitClient() {
        this.httpClient = new w.a()
                .a(new EncryptingInterceptor())  // 用于加密
                .a();
        this.retrofit = new m.a()
                .a(this.httpClient)
                .a("http://stats.example/")
                .a(StringConverterFactory.create())
                .a();
    }

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    public <T> T create(Class<T> clazz) {
        return this.retrofit.a(clazz);
    }
}
