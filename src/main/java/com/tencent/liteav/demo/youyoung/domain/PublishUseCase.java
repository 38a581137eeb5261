package com.tencent.liteav.demo.youyoung.domain;

import com.jalmelio.netlib.api.d;
import com.jalmelio.netlib.entity.ApiResultEntity;
import com.tencent.liteav.demo.youyoung.dao.bean.MxVideoPOJO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.u;
import okhttp3.z;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.d_2;

/**
 * Builds the multipart publish requests for a MxVideoPOJO.
 */
public class PublishUseCase {

	public interface PublishRemoteApi {

		@Multipart
		@POST
		d_2 <ApiResultEntity <MxVideoPOJO>> publishVideo(@Url String url, @Part("share") z share, @Part("desc") z desc, @Part
		("location") z location, @Part("operation") z operation, @PartMap Map <String, z> postMap);

		/**
		 * 话题视频
		 */
		@Multipart
		@POST
		d_2 <ApiResultEntity <MxVideoPOJO>> publishVideo(@Url String url, @Part("share") z share, @Part("desc") z desc, @Part
				("location") z location, @Part("operation") z operation, @Query("join") z topic, @PartMap Map <String, z> postMap);
		/**
		 * The Java call decides which overload Retrofit uses. The second overload adds an act_id
		 * part.
		 */
		@Multipart
		@POST
		d_2 <ApiResultEntity <String>> publishVideoNew(@Url String url, @Part("desc") z desc, @Part("hash") z hash,
		                                               @Part("video_name") z video_name,
		                                               @Part("music_id") z musicId,
		                                               @Part("music_channel") z musicChannel,
		                                               @PartMap Map <String, z> postMap);

		/**
		 * 带act_id的视频
		 */
		@Multipart
		@POST
		d_2 <ApiResultEntity <String>> publishVideoNew(@Url String url, @Part("desc") z desc, @Part("hash") z hash,
		                                               @Part("act_id") z act_id,
		                                               @Part("video_name") z video_name,
		                                               @Part("music_id") z musicId,
		                                               @Part("music_channel") z musicChannel,
		                                               @PartMap Map <String, z> postMap);

		@GET
		d_2 <ApiResultEntity <Boolean>> joinVideo(@Url String url, @Query("join") String topic);

	}

	/**
	 * The API instance is created on the first api() call. Class initialization makes that
	 * creation happen only once, even across threads.
	 */
	private static class PublishApiSingletonHolder {
		static final PublishRemoteApi instance = d.a().a(PublishRemoteApi.class);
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
	public static d_2 <String> publishVideoNew(String url, MxVideoPOJO pojo, String hash){

		//请求的数据一块内容
		z desc = z.create(u.a("multipart/form-data"), pojo.desc);//视频标题
		z sha1F = z.create(u.a("multipart/form-data"),hash);
		File videoFile = new File(pojo.mOutputVideoPath);
		z videoName = z.create(u.a("multipart/form-data"), videoFile.getName());//名字
		// Null music fields are sent as empty parts rather than left out.
		z musicId = z.create(u.a("multipart/form-data"),pojo.musicId == null?"":pojo.musicId);
		z musicChannel = z.create(u.a("multipart/form-data"),pojo.musicChannel == null?"":pojo.musicChannel);

		Map <String, z> postMap = new HashMap <>();

		File thumbFile = new File(pojo.mOutputThumbPath);
		z thumbBody = z.create(u.a("image/*"), thumbFile);
		// Retrofit puts a PartMap key inside name="..." of the part header, so the embedded quotes
		// add a filename attribute. The cover part's filename is the whole thumb path, not just
		// the file name.
		postMap.put("cover\"; filename=\""+pojo.mOutputThumbPath+"\"", thumbBody);

		//下面写的是发表话题视频的上传
		if(pojo.act_id != null){
			z act_id = z.create(u.a("multipart/form-data"), pojo.act_id);
			return d.a(PublishUseCase.api().publishVideoNew(url, desc, sha1F,act_id, videoName,musicId,musicChannel, postMap));

		}
		return d.a(PublishUseCase.api().publishVideoNew(url, desc, sha1F, videoName,musicId,musicChannel, postMap));
	}
}
