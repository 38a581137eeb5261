/*
 * Declares the Retrofit endpoints for publishing videos and builds the multipart request that
 * registers a recorded video before its file is uploaded. The holder class creates the service
 * once, lazily, the first time api() is called. publishVideoNew turns an MxVideoPOJO and its file
 * hash into text parts plus the cover image file. It chooses the endpoint variant by whether
 * act_id is set and returns the server's string reply with RetrofitClient's schedulers applied.
 */
package com.tencent.liteav.demo.youyoung.domain;

import com.jalmelio.netlib.api.RetrofitClient;
import com.jalmelio.netlib.entity.ApiResultEntity;
import com.tencent.liteav.demo.youyoung.dao.bean.MxVideoPOJO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public class PublishUseCase {

	public interface PublishRemoteApi {

		/**
		 * The response body is parsed as an MxVideoPOJO; the overload below adds a topic sent as a
		 * query parameter.
		 */
		@Multipart
		@POST
		Observable <ApiResultEntity <MxVideoPOJO>> publishVideo(@Url String url, @Part("share") RequestBody share, @Part("desc") RequestBody desc, @Part
		("location") RequestBody location, @Part("operation") RequestBody operation, @PartMap Map <String, RequestBody> postMap);

		/**
		 * 话题视频
		 */
		@Multipart
		@POST
		Observable <ApiResultEntity <MxVideoPOJO>> publishVideo(@Url String url, @Part("share") RequestBody share, @Part("desc") RequestBody desc, @Part
				("location") RequestBody location, @Part("operation") RequestBody operation, @Query("join") RequestBody topic, @PartMap Map <String, RequestBody> postMap);
		/**
		 * Returns the server's string reply, which MxVideoPOJO.uploadImpl reads as either "0" or
		 * an upload signature.
		 */
		@Multipart
		@POST
		Observable <ApiResultEntity <String>> publishVideoNew(@Url String url, @Part("desc") RequestBody desc, @Part("hash") RequestBody hash,
		                                               @Part("video_name") RequestBody video_name,
		                                               @Part("music_id") RequestBody musicId,
		                                               @Part("music_channel") RequestBody musicChannel,
		                                               @PartMap Map <String, RequestBody> postMap);

		/**
		 * 带act_id的视频
		 */
		@Multipart
		@POST
		Observable <ApiResultEntity <String>> publishVideoNew(@Url String url, @Part("desc") RequestBody desc, @Part("hash") RequestBody hash,
		                                               @Part("act_id") RequestBody act_id,
		                                               @Part("video_name") RequestBody video_name,
		                                               @Part("music_id") RequestBody musicId,
		                                               @Part("music_channel") RequestBody musicChannel,
		                                               @PartMap Map <String, RequestBody> postMap);

		@GET
		Observable <ApiResultEntity <Boolean>> joinVideo(@Url String url, @Query("join") String topic);

	}

	/**
	 * Initialization-on-demand holder: the JVM builds instance once, when api() first touches this
	 * class, with no explicit locking.
	 */
	private static class PublishApiSingletonHolder {
		static final PublishRemoteApi instance = RetrofitClient.getInstance().createService(PublishRemoteApi.class);
	}

	/**
	 * 获取对应的Api
	 */
	public static PublishRemoteApi api() {
		return PublishApiSingletonHolder.instance;
	}

	/**
	 * 发表一个新的视频
	 */
	public static Observable <String> publishVideoNew(String url, MxVideoPOJO pojo, String hash){

		//请求的数据一块内容
		RequestBody desc = RequestBody.create(MediaType.parse("multipart/form-data"), pojo.desc);//视频标题
		// The hash goes in its own text part; this request sends only the video's file name, never
		// its bytes.
		RequestBody sha1F = RequestBody.create(MediaType.parse("multipart/form-data"),hash);
		File videoFile = new File(pojo.mOutputVideoPath);
		RequestBody videoName = RequestBody.create(MediaType.parse("multipart/form-data"), videoFile.getName());//名字
		// Missing music info is sent as an empty part rather than left out.
		RequestBody musicId = RequestBody.create(MediaType.parse("multipart/form-data"),pojo.musicId == null?"":pojo.musicId);
		RequestBody musicChannel = RequestBody.create(MediaType.parse("multipart/form-data"),pojo.musicChannel == null?"":pojo.musicChannel);

		Map <String, RequestBody> postMap = new HashMap <>();

		File thumbFile = new File(pojo.mOutputThumbPath);
		RequestBody thumbBody = RequestBody.create(MediaType.parse("image/*"), thumbFile);
		// Retrofit puts a PartMap key inside name="..." of the part header, so the embedded quotes
		// add a filename attribute.
		postMap.put("cover\"; filename=\""+thumbFile.getName()+"\"", thumbBody);

		//下面写的是发表话题视频的上传
		if(pojo.act_id != null){
			// Any non-null act_id selects this variant, so an empty string still counts as set and
			// is sent.
			RequestBody act_id = RequestBody.create(MediaType.parse("multipart/form-data"), pojo.act_id);
			return RetrofitClient.applySchedulers(PublishUseCase.api().publishVideoNew(url, desc, sha1F,act_id, videoName,musicId,musicChannel, postMap));

		}
		// With act_id null, the act_id part is left out entirely.
		return RetrofitClient.applySchedulers(PublishUseCase.api().publishVideoNew(url, desc, sha1F, videoName,musicId,musicChannel, postMap));
	}
}
