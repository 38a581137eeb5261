/*
 * Retrofit interface for GET calls to caller-supplied addresses whose envelope data stays raw
 * JSON, with or without extra query parameters.
 */
package com.jalmelio.netlib.api;

import com.google.gson.JsonElement;
import com.jalmelio.netlib.entity.ApiResultEntity;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface JsonApiService {
    @GET
    Observable<ApiResultEntity<JsonElement>> getJson(@Url String url);

    @GET
    Observable<ApiResultEntity<JsonElement>> getJsonWithParams(@Url String url, @QueryMap Map<String, String> map);
}
