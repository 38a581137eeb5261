/*
 * Static facade over a Retrofit service for user requests: profile, messages, permissions, product
 * lists, follow, like, favorites, comments, reports and message images. Each public method calls
 * the matching UserService method and passes the result through RetrofitClient.applySchedulers.
 * That call turns the ApiResultEntity-wrapped stream into a stream of its payload, as the return
 * types show. Most endpoints take their full URL from the caller through @Url, while message
 * sending and image upload use a fixed endpoint. The service is built lazily, once, through a
 * holder class.
 */
package com.jallalix.video.api;

import com.jalmelio.netlib.api.RetrofitClient;
import com.jalmelio.netlib.entity.ApiResultEntity;
import com.jallalix.video.presentation.message.pojo.MessageMainPOJO;
import com.jallalix.video.presentation.mine.pojo.MineHomePOJO;
import com.jallalix.video.presentation.mine.pojo.MinePermission;
import com.jallalix.video.presentation.mine.pojo.MineProductListPOJO;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public class UserApi {

    /**
     * 获取用户首页详情
     *
     * @param userUrl api地址
     * @return Observable
     */
    public static Observable<MineHomePOJO> getMineHome(String userUrl) {
        return RetrofitClient.applySchedulers(getUserService().getMineHome(userUrl));
    }

    /**
     * 获取用消息主页详情
     *
     * @param url api地址
     * @return Observable
     */
    public static Observable<MessageMainPOJO> getMessageMain(String url) {
        return RetrofitClient.applySchedulers(getUserService().getMessageMain(url));
    }

    /**
     * Calls the service's setFollowState, so uid goes out as the "type" query parameter of a POST
     * to uri.
     */
    public static Observable<Boolean> setUserFlag(String uri, int uid) {
        return RetrofitClient.applySchedulers(getUserService().setFollowState(uri, uid));
    }


    /**
     * 获取用户作品列表
     *
     * @param uri api地址
     * @return Observable
     */
    public static Observable<MineProductListPOJO> getProductList(String uri) {
        return RetrofitClient.applySchedulers(getUserService().getProductList(uri));
    }

    public static Observable<MinePermission> getPermission(String uri) {
        return RetrofitClient.applySchedulers(getUserService().getPermission(uri));
    }

    /**
     * The product id is sent as the "id" query parameter.
     */
    public static Observable<Boolean> removeFavorite(String uri, String productId) {
        return RetrofitClient.applySchedulers(getUserService().removeFavorite(uri, productId));
    }

    /**
     * id, pid and content all travel as query parameters (pro_id, pid, content) of the POST; the
     * Observable emits the server's String payload.
     */
    public static Observable<String> postComment(String uri, String id, String pid, String content) {
        return RetrofitClient.applySchedulers(getUserService().postComment(uri, id, pid, content));
    }

    public static Observable<Boolean> reportProduct(String uri, String proId, String memo, int reportType) {
        return RetrofitClient.applySchedulers(getUserService().reportProduct(uri, proId, memo, reportType));
    }

    /**
     * 关注或取消关注
     */
    public static Observable<Boolean> setFollowState(String uri, int flag) {
        return postUserAction(uri, flag);
    }

    /**
     * 点赞或取消赞
     */
    public static Observable<Boolean> setLikeState(String uri, int flag) {
        return postUserAction(uri, flag);
    }

    /**
     * Shared by setFollowState and setLikeState: both post to the caller's uri and send flag as
     * the "uid" query parameter through the service's setUserFlag.
     */
    private static Observable<Boolean> postUserAction(String uri, int flag) {
        return RetrofitClient.applySchedulers(getUserService().setUserFlag(uri, flag));
    }

    public static Observable<Boolean> sendMessage(String target, String content) {
        return RetrofitClient.applySchedulers(getUserService().sendMessage(target, content));
    }

    public static Observable<Boolean> likeProduct(String uri, String proId) {
        return RetrofitClient.applySchedulers(getUserService().likeProduct(uri, proId));
    }

    /**
     * Picks the media type from the path suffix: "a.gif" or "a.GIF" goes as image/gif, and
     * anything else, such as "a.png" or "a.Gif", as image/jpeg. OkHttp reads the file when the
     * body is written, not here.
     */
    public static Observable<Boolean> uploadImage(String target,String image) {
        File imageFile = new File(image);
        RequestBody part = RequestBody.create(MediaType.parse("image/jpeg"), imageFile);
        if(image.endsWith(".gif")||image.endsWith(".GIF")){
            part = RequestBody.create(MediaType.parse("image/gif"), imageFile);
        }
        return RetrofitClient.applySchedulers(getUserService().uploadMessageImage(target,part));
    }
    public interface UserService {

        @GET
        Observable<ApiResultEntity<MineHomePOJO>> getMineHome(@Url String userUrl);

        @POST
        Observable<ApiResultEntity<Boolean>> setFollowState(@Url String uri, @Query("type") int uid);

        @POST
        Observable<ApiResultEntity<Boolean>> setUserFlag(@Url String uri,@Query("uid") int uid);

        /**
         * Form-encoded POST to a fixed endpoint: target rides in the query string and content in
         * the "message" form field.
         */
        @FormUrlEncoded
        @POST("https://api.sample.example/user.php?do=Message.Send")
        Observable<ApiResultEntity<Boolean>> sendMessage(@Query("target") String target, @Field("message") String content);

        @POST
        Observable<ApiResultEntity<Boolean>> likeProduct(@Url String uri, @Query("pro_id") String proId);

        @POST
        Observable<ApiResultEntity<String>> postComment(@Url String uri, @Query("pro_id") String id, @Query("pid") String pid, @Query("content") String content);

        @POST
        Observable<ApiResultEntity<Boolean>> reportProduct(@Url String uri, @Query("pro_id") String proId, @Query("memo") String memo, @Query("report_type") int reportType);
        /**
         * 获得用户权限
         *
         * @param url api地址
         * @return Observable
         */
        @GET
        Observable<ApiResultEntity<MinePermission>> getPermission(@Url String url);

        /**
         * 获取用户作品列表
         *
         * @param uri api地址
         * @return Observable
         */
        @GET
        Observable<ApiResultEntity<MineProductListPOJO>> getProductList(@Url String uri);

        @POST
        Observable<ApiResultEntity<Boolean>> removeFavorite(@Url String uri, @Query("id") String productId);

        /**
         * The part name embeds a filename, so the multipart header reads name="image";
         * filename="image.jpg" for every upload, GIFs included.
         */
        @Multipart
        @POST("https://api.sample.example/user.php?do=Message.Send")
        Observable<ApiResultEntity<Boolean>> uploadMessageImage(@Query("target") String target,@Part("image\"; filename=\"image.jpg") RequestBody file);

        @GET
        Observable<ApiResultEntity<MessageMainPOJO>> getMessageMain(@Url String url);
    }

    /**
     * Lazy holder: UserService is created by class initialization the first time getUserService
     * reads it, and is reused afterwards.
     */
    private static class UserServiceHolder {

        static final UserService service;

        static {
            service = RetrofitClient.getInstance()
                    .createService(UserService.class);
        }
    }

    public static UserService getUserService() {
        return UserServiceHolder.service;
    }
}
