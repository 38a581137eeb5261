/*
 * Declares the Retrofit endpoints for login, channel, music, template, sticker, scene, animation
 * and background-music lists, work publishing and order creation, and wraps each in a static
 * method. Every wrapper passes a fixed address, an AppPaths constant or the caller's address to
 * the shared service, then hands the result to RetrofitClient.applySchedulers. Callers therefore
 * receive only the envelope's data on the main thread, and any non-200 code arrives as an
 * ApiException. The service is created from the RetrofitClient singleton the first time getService
 * is called.
 */
package com.jalmelio.netlib.request;

import com.jalmelio.netlib.api.RetrofitClient;
import com.jalmelio.netlib.entity.ApiResultEntity;

import netlib.AppPaths;
import netlib.model.POJO.BGMTempalateListPOJO;
import netlib.model.POJO.ChannelListPOJO;
import netlib.model.POJO.LottieListPOJO;
import netlib.model.POJO.ModeListPOJO;
import netlib.model.POJO.MusicListPOJO;
import netlib.model.POJO.PayBean;
import netlib.model.POJO.SeneshotInfoListPOJO;
import netlib.model.POJO.StickerInfoListPOJO;
import netlib.model.POJO.TemplateListPOJO;
import netlib.model.entity.TemplateDetailEntity;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public class ResourceApi {

    public interface ResourceService {
        /**
         * Form-encoded, so account and password go in the request body rather than the query
         * string.
         */
        @FormUrlEncoded
        @POST
        Observable<ApiResultEntity<String>> login(@Url String url, @Field("account") String account, @Field("password") String password);

        @GET
        Observable<ApiResultEntity<ChannelListPOJO>> getChannelList(@Url String url);

        @GET
        Observable<ApiResultEntity<MusicListPOJO>> getMusicList(@Url String url);

        /**
         * id and type are appended as query parameters; the data comes back as a plain string.
         */
        @GET
        Observable<ApiResultEntity<String>> getOrderDetail(@Url String url, @Query("id") String id, @Query("type") String type);

        @GET
        Observable<ApiResultEntity<ModeListPOJO>> getModeList(@Url String url);

        @GET
        Observable<ApiResultEntity<TemplateListPOJO>> getTemplateList(@Url String url);

        @GET
        Observable<ApiResultEntity<TemplateDetailEntity>> getTemplateDetail(@Url String url);

        @GET
        Observable<ApiResultEntity<StickerInfoListPOJO>> getStickerList(@Url String url);

        @GET
        Observable<ApiResultEntity<SeneshotInfoListPOJO>> getSceneshotList(@Url String url);

        @GET
        Observable<ApiResultEntity<BGMTempalateListPOJO>> getBgmTemplateList(@Url String url);

        @GET
        Observable<ApiResultEntity<LottieListPOJO>> getLottieList(@Url String url);

        /**
         * Returns the same list type as getLottieList; only the address differs.
         */
        @GET
        Observable<ApiResultEntity<LottieListPOJO>> getLottieCategoryList(@Url String url);

        /**
         * Work metadata travels as query parameters while only the file goes in the multipart
         * body; Retrofit omits query parameters whose value is null.
         */
        @Multipart
        @POST
        Observable<ApiResultEntity<Boolean>> publishWork(@Url String url, @Query("name") String name, @Query("class") String class_name, @Query("type") String type, @Query("music_id") String music_id,
                                                  @Query("effect_id") String effect_id, @Query("base_id") String base_id, @Query("filter_id") String filter_id,
                                                  @Part MultipartBody.Part files, @Query("sceneshot") String sceneshot,
                                                  @Query("transition_id") String transition_id, @Query("sticker_id") String sticker_id
        );

        /**
         * Not form-encoded, so every order field, including the int address and channel, is sent
         * in the query string with no body parameters.
         */
        @POST
        Observable<ApiResultEntity<PayBean>> createOrder(@Url String url, @Query("name") String name, @Query("type") String type, @Query("address") int address, @Query("phone") String phone, @Query("channel") int channel, @Query("group") String group);

    }

    /**
     * The service is created only when getService first touches this class, and class
     * initialisation makes that happen once.
     */
    private static class ResourceServiceHolder {
        static final ResourceService service = RetrofitClient.getInstance().createService(ResourceService.class);
    }

    public static ResourceService getService() {
        return ResourceServiceHolder.service;
    }

    /**
     * 登录
     */
    public static Observable<String> login(String account, String password) {
        // Returns the envelope's string data; the address comes from AppPaths.
        return RetrofitClient.applySchedulers(getService().login(AppPaths.LOGIN_URL, account, password));
    }

    /**
     * 获取渠道列表
     */
    public static Observable<ChannelListPOJO> getChannelList() {
        return RetrofitClient.applySchedulers(getService().getChannelList(AppPaths.CHANNEL_LIST_URL));
    }

    /**
     * 获取音乐列表
     */
    public static Observable<MusicListPOJO> getMusicList() {
        // Uses a fixed music-list address; the overload below takes the address from the caller.
        return RetrofitClient.applySchedulers(getService().getMusicList("http://api.media-host.example/app/v2/uymusic/list"));
    }

    /**
     * 获取订单详情
     */
    public static Observable<String> getOrderDetail(String id, String type) {
        // The fixed absolute address overrides the client's base URL for this call.
        return RetrofitClient.applySchedulers(getService().getOrderDetail(
                "http://api.media-host.example/app/v2/webapp/order/detail", id, type));
    }

    /**
     * 获取模板列表
     */
    public static Observable<ModeListPOJO> getModeList(String url) {
        // The caller supplies the list address; the template, animation, sticker, scene and
        // background-music wrappers below follow the same pattern.
        return RetrofitClient.applySchedulers(getService().getModeList(url));
    }

    /**
     * 获取配置模板列表
     */
    public static Observable<TemplateListPOJO> getTemplateList(String url) {
        return RetrofitClient.applySchedulers(getService().getTemplateList(url));
    }

    /**
     * 获取配置模板详情
     */
    public static Observable<TemplateDetailEntity> getTemplateDetail(String url) {
        return RetrofitClient.applySchedulers(getService().getTemplateDetail(url));
    }

    /**
     * 获取动画列表
     */
    public static Observable<LottieListPOJO> getLottieList(String url) {
        return RetrofitClient.applySchedulers(getService().getLottieList(url));
    }

    /**
     * 获取动画列表分类
     */
    public static Observable<LottieListPOJO> getLottieCategoryList(String url) {
        return RetrofitClient.applySchedulers(getService().getLottieCategoryList(url));
    }

    /**
     * 按地址获取音乐列表
     */
    public static Observable<MusicListPOJO> getMusicList(String url) {
        return RetrofitClient.applySchedulers(getService().getMusicList(url));
    }

    /**
     * 获取贴纸列表
     */
    public static Observable<StickerInfoListPOJO> getStickerList(String url) {
        return RetrofitClient.applySchedulers(getService().getStickerList(url));
    }

    /**
     * 获取场景列表
     */
    public static Observable<SeneshotInfoListPOJO> getSceneshotList(String url) {
        return RetrofitClient.applySchedulers(getService().getSceneshotList(url));
    }

    /**
     * 获取背景音乐模板列表
     */
    public static Observable<BGMTempalateListPOJO> getBgmTemplateList(String url) {
        return RetrofitClient.applySchedulers(getService().getBgmTemplateList(url));
    }

    /**
     * 发布作品
     */
    public static Observable<Boolean> publishWork(String name, String class_name, String type, String music_id, String effect_id, String base_id, String filter_id, MultipartBody.Part file, String sceneshot, String transition_id, String sticker_id) {

        // All eleven arguments are forwarded in the service's parameter order, with the file part
        // placed between filter_id and sceneshot.
        return RetrofitClient.applySchedulers(getService().publishWork(AppPaths.UTOOLS_ADD_URL, name, class_name, type, music_id, effect_id, base_id, filter_id, file, sceneshot, transition_id, sticker_id));
    }

    /**
     * 创建订单
     */
    public static Observable<PayBean> createOrder(String name, String type, int address, String phone, int channel, String group) {

        // Result is the PayBean from the envelope; a non-200 code arrives as an ApiException
        // instead.
        return RetrofitClient.applySchedulers(getService().createOrder("http://api.media-host.example/app/v2/webapp/order/create", name, type, address, phone, channel, group));
    }

}
