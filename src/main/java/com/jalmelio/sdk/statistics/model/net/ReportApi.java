/*
 * Declares the single Retrofit call used to post a statistics report: a POST whose address is
 * supplied per call, with seven query parameters and a String body.
 */
package com.jalmelio.sdk.statistics.model.net;

import retrofit2.Call;

public interface ReportApi {

    @retrofit2.http.POST
    Call<String> report(@retrofit2.http.Url String destUrl,
                                  @retrofit2.http.Query("app")     String app,
                                  @retrofit2.http.Query("key")     String key,
                                  @retrofit2.http.Query("flag")    String flag,
                                  @retrofit2.http.Query("act")     String act,
                                  @retrofit2.http.Query("type")    String type,
                                  @retrofit2.http.Query("version") String version,
                                  @retrofit2.http.Query("child")   String child,
                                  @retrofit2.http.Body  String body);
}
