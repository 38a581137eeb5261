/*
 * Uploads videos and reports failed uploads through a Retrofit multipart service created on first
 * use from the shared client. uploadVideoWithCover assembles text parts from the hash, the video
 * file's name and metadata read from VideoSignatureCollect, plus an optional cover image.
 * uploadVideoFile sends the video itself as a file part. Every call is unwrapped and given its
 * threads by RetrofitClient.applySchedulers.
 */
package com.jalmelio.netlib.request;

import android.text.TextUtils;

import com.jalmelio.netlib.api.RetrofitClient;
import com.jalmelio.netlib.entity.ApiResultEntity;
import com.jalmelio.netlib.entity.VideoSignatureCollect;
import com.jalmelio.netlib.entity.VideoStateResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public class VideoApi {

    public static Observable<VideoStateResult> uploadVideoWithCover(String url, String hash, String videoPath, String coverFilePath) {
        // Text fields are passed as RequestBody so they are sent as raw text rather than through
        // the Gson converter, which would quote strings.
        RequestBody desc = RequestBody.create(MediaType.parse("multipart/form-data"), VideoSignatureCollect.getDesc());
        RequestBody hashBody = RequestBody.create(MediaType.parse("multipart/form-data"), hash);
        // Only the file's name is sent by this method, e.g. a path ending in clip.mp4 sends
        // clip.mp4; the video content itself is not attached.
        File videoFile = new File(videoPath);
        RequestBody video_name = RequestBody.create(MediaType.parse("multipart/form-data"), videoFile.getName());
        RequestBody music_id = RequestBody.create(MediaType.parse("multipart/form-data"), VideoSignatureCollect.getMusic_id());
        RequestBody act_id = RequestBody.create(MediaType.parse("multipart/form-data"), VideoSignatureCollect.getAct_id());
        // source is numeric and sent as its decimal string.
        RequestBody source = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(VideoSignatureCollect.getSource()));
        RequestBody template_id = RequestBody.create(MediaType.parse("multipart/form-data"), VideoSignatureCollect.getTemplate_id());
        Map<String, RequestBody> map = new HashMap<>();
        // An empty or null path leaves the map empty, so no cover part is sent.
        if (!TextUtils.isEmpty(coverFilePath)) {
            //create RequestBody instance from file
            File coverFile = new File(coverFilePath);
            RequestBody coverBody = RequestBody.create(MediaType.parse("image/*"), coverFile);
            // Retrofit places a @PartMap key inside name="..." of the part header, so for a cover
            // named a.jpg this key yields name="cover"; filename="a.jpg" and the server sees a
            // file upload.
            map.put("cover\"; filename=\"" + coverFile.getName() + "\"", coverBody);
        }
        // template_id is passed before source to match the order of the interface's parameters.
        return RetrofitClient.applySchedulers(getService().uploadVideoWithCover(
                url, desc, hashBody, video_name, music_id, act_id, template_id, source, map));
    }

    public interface VideoService {
        @Multipart
        @POST
        Observable<ApiResultEntity<VideoStateResult>> uploadVideoWithCover(@Url String url, @Part("desc") RequestBody desc,
                                                                    @Part("hash") RequestBody hash,
                                                                    @Part("video_name") RequestBody video_name,
                                                                    @Part("music_id") RequestBody music_id,
                                                                    @Part("act_id") RequestBody act_id,
                                                                    @Part("template_id") RequestBody template_id,
                                                                    @Part("source") RequestBody source,
                                                                    @PartMap Map<String, RequestBody> map
        );

        /**
         * id is sent as a query parameter, with no body parameters.
         */
        @POST
        Observable<ApiResultEntity<Boolean>> reportUploadFailed(@Url String url, @Query("id") String id);

        @Multipart
        @POST
        Observable<ApiResultEntity<String>> uploadVideoFile(@Url String url, @Part MultipartBody.Part files, @Query("signature") String signature);

    }

    /**
     * 上传视频文件
     */
    public static Observable<String> uploadVideoFile(String url, String filePath, String signature) {
        //create RequestBody instance from file
        File videoFile = new File(filePath);
        // The file is read only when OkHttp writes the request body, so a missing file fails on
        // the I/O thread after subscription rather than here.
        RequestBody requestBody = RequestBody.create(MediaType.parse("video/*"), videoFile);
        // Sent as form field video under the file's own name; signature goes in the query string.
        MultipartBody.Part body = MultipartBody.Part.createFormData("video", videoFile.getName(), requestBody);
        return RetrofitClient.applySchedulers(getService().uploadVideoFile(url, body, signature));
    }

    /**
     * 添加一块上传失败资源
     */
    public static Observable<Boolean> reportUploadFailed(String url, String id) {
        return RetrofitClient.applySchedulers(getService().reportUploadFailed(url, id));
    }

    /**
     * Defers creating the service until getService is first called.
     */
    private static class VideoServiceHolder {
        static final VideoService service = RetrofitClient.getInstance().createService(VideoService.class);
    }

    public static VideoService getService() {
        return VideoServiceHolder.service;
    }
}
