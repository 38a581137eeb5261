/*
 * Keeps one lazily created Retrofit instance for the whole process. Its OkHttp client passes each
 * request through EncryptingInterceptor, and its converters move bodies as plain strings. Callers
 * get it through getInstance and then build API proxies such as ReportApi with create.
 */
package com.jalmelio.sdk.statistics.model.net;

import com.jalmelio.sdk.statistics.model.net.converter.StringConverterFactory;
import com.jalmelio.sdk.statistics.model.net.interceptor.EncryptingInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RetrofitClient {

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built client.
     */
    private static volatile RetrofitClient instance;

    private OkHttpClient       httpClient;
    private Retrofit retrofit;


    private RetrofitClient() {
        this.httpClient = new OkHttpClient.Builder()
                .addInterceptor(new EncryptingInterceptor())  // 用于加密
                .build();
        this.retrofit = new Retrofit.Builder()
                .client(this.httpClient)
                .baseUrl("http://stats.example/")
                .addConverterFactory(StringConverterFactory.create())
                .build();
    }

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                // The second check inside the lock stops two racing threads from each building a
                // client.
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    public <T> T create(Class<T> clazz) {
        // Each call builds a new proxy, and all proxies share the one interceptor-equipped OkHttp
        // client.
        return this.retrofit.create(clazz);
    }
}
