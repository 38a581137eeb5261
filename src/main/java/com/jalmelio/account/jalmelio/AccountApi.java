package com.jalmelio.account.jalmelio;

import com.jalmelio.account.http.ApiResponse;
import com.jalmelio.account.pojo.AccountInfoPojo;
import com.jalmelio.account.pojo.ProductListPojo;
import com.jalmelio.account.pojo.TokenPojo;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * <p>
 * 账号服务
 * <p>
 */
public interface AccountApi {

    /**
     * 通过账号密码获取Token
     * @param accountName 账号
     * @param password 密码
     * @return Token数据对象
     */
    @FormUrlEncoded
    @POST("/api/token/account")
    Observable<ApiResponse<TokenPojo>> loginByAccount(
                                            @Field("account_name") String accountName,
                                            @Field("password") String password);

    /**
     * 通过手机、密码、验证码获取Token
     * @param phone 手机
     * @param password 密码
     * @param verifyCode 验证码
     * @return Token数据对象
     */
    @FormUrlEncoded
    @POST("/api/token/phonenum")
    Observable<ApiResponse<TokenPojo>> loginByPhone(
                                                @Field("phonenum") String phone,
                                                @Field("password") String password,
                                                @Field("verify_code") String verifyCode);

    /**
     * 修改绑定手机号
     * @param token Token
     * @param phone 手机
     * @param password 密码
     * @param verifyCode 验证码
     * @return 是否绑定成功
     */
    @FormUrlEncoded
    @POST("/api/account/phonenum")
    Observable<ApiResponse<Boolean>> bindPhone(
                                            @Field("token") String token,
                                            @Field("phonenum") String phone,
                                            @Field("password") String password,
                                            @Field("verify_code") String verifyCode);

    /**
     * 获取账号信息
     * @param token Token
     * @return 账号信息
     */
    @GET("/api/account/info")
    Observable<ApiResponse<AccountInfoPojo>> getAccountInfo(@Query("token") String token);

    /**
     * 获取产品列表
     * @param productId 包名
     * @return 产品列表
     */
    @GET("/api/product/icon")
    Observable<ApiResponse<ProductListPojo>> getProducts(@Query("package") String productId);

    /**
     * 发送验证码
     * @param phone 手机
     * @param scence 场景
     * @return 是否发送成功
     */
    @POST("/api/verifycode/phonenum")
    Observable<ApiResponse<Boolean>> sendVerifyCode(
                                                @Query("phonenum") String phone,
                                                @Query("type")  String scence);

    /**
     * 修改密码
     * @param token Token
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @return 是否修改成功
     */
    @FormUrlEncoded
    @POST("/api/password/info")
    Observable<ApiResponse<Boolean>> changePassword(
                                                @Field("token") String token,
                                                @Field("old_password") String oldPassword,
                                                @Field("new_password") String newPassword);

    /**
     * 验证密码
     * @param token Token
     * @param password 密码
     * @return 是否验证成功
     */
    @FormUrlEncoded
    @POST("/api/verifycode/password")
    Observable<ApiResponse<Boolean>> verifyPassword(
                                                @Field("token") String token,
                                                @Field("password") String password);

    /**
     * 通过手机号重置密码
     * @param phone 手机号
     * @param newPassword 新密码
     * @param verifyCode 验证码
     * @return 是否重置成功
     */
    @FormUrlEncoded
    @POST("/api/password/phonenum")
    Observable<ApiResponse<Boolean>> resetPasswordByPhone(
                                                @Field("phonenum") String phone,
                                                @Field("password") String newPassword,
                                                @Field("verify_code") String verifyCode);
}
