/*
 * Convenience entry points that fetch JSON through the shared client, convert it to the requested
 * class, subscribe on the I/O scheduler and deliver results on the Android main thread.
 */
package com.jalmelio.netlib.request;

import com.jalmelio.netlib.api.RetrofitClient;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RequestHelper {

    public static <T> Observable<T> request(String url, final Class<T> type) {
        return RetrofitClient.getInstance()
                .getJson(url, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * params are sent as query parameters next to those the auth interceptor adds.
     */
    public static <T> Observable<T> requestWithParams(String url, Map<String, String> params, final Class<T> type) {
        return RetrofitClient.getInstance()
                .getJsonWithParams(url, params, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
