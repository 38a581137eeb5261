/*
 * Retrofit endpoints that post a provider access token as query parameters and return RxJava 1
 * Observables of ApiResponse.
 */
package com.jalmelio.account.thirdparty;

import com.jalmelio.account.http.ApiResponse;
import com.jalmelio.account.pojo.TokenPojo;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ThirdPartyService {

    @POST("/api/token/oauth")
    rx.Observable<ApiResponse<TokenPojo>> requestToken(@Query("type") String accountType, @Query("access_token") String accessToken);

    /**
     * bindToken carries the app's current token, which callers read from TokenStore.
     */
    @POST("/api/account/oauth")
    rx.Observable<ApiResponse<Boolean>> bindOauthAccount(@Query("type") String accountType, @Query("access_token") String accessToken, @Query("token") String bindToken);
}
