/*
 * Holds one shared Retrofit setup whose OkHttp client passes each request body through an
 * encryption interceptor and then a compression interceptor. Callers get the single instance
 * through getInstance and then build service proxies on it with createService.
 */
package com.jalmelio.sdk.statistics.event.http;

import com.jalmelio.sdk.statistics.event.http.converter.ByteArrayConverterFactory;
import com.jalmelio.sdk.statistics.event.http.interceptor.DeflateInterceptor;
import com.jalmelio.sdk.statistics.event.http.interceptor.XorEncryptInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class HttpClient {

    private static volatile HttpClient instance;

    private OkHttpClient client;
    private Retrofit retrofit;

    private HttpClient() {
        // The body is encrypted first, then compressed
        client = new OkHttpClient.Builder()
                .addInterceptor(new XorEncryptInterceptor())
                .addInterceptor(new DeflateInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl("http://stats.example/")
                .addConverterFactory(ByteArrayConverterFactory.create())
                .build();
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

}
