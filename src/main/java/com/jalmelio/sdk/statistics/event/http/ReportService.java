/*
 * Declares the single Retrofit POST that uploads packed event bytes to the address given as url,
 * sending the other strings as query parameters and data as the body.
 */
package com.jalmelio.sdk.statistics.event.http;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ReportService {

    @POST
    Call<byte[]> upload(@Url String url, @Query("app") String appId, @Query("key") String authenticator,
                        @Query("flag") String platform, @Query("act") String format, @Query("type") String type,
                        @Query("version") String version, @Query("child") String child, @Body byte[] data);

}
