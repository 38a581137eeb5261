/*
 * Holds the paths and text describing one recorded video, carries them between Android components
 * through Parcel, and drives its upload. Upload hashes the video file with SHA-1 on an IO thread.
 * Then, on the main thread, uploadImpl posts the metadata and hash through PublishUseCase. A reply
 * of "0" finishes at once, and any other non-empty reply is used as the signature for TXUGCPublish
 * to send the video file. Success and failure are reported through uploadSuc to the listener from
 * setUploadListener, so it must be set before uploading.
 */
package com.tencent.liteav.demo.youyoung.dao.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.liteav.demo.common.utils.EncryptUtil;
import com.tencent.liteav.demo.publish.PublishManager;
import com.tencent.liteav.demo.videoupload.TXUGCPublish;
import com.tencent.liteav.demo.videoupload.TXUGCPublishTypeDef;
import com.tencent.liteav.demo.youyoung.domain.PublishUseCase;

import java.io.File;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.functions.Action1;
import rx.observables.SyncOnSubscribe;

public class MxVideoPOJO implements Parcelable {

	/**
	 * Local file paths of the recorded video and its cover image: the video is hashed and sent,
	 * the cover goes out in the PublishUseCase request, and deleteUploadFiles removes both after a
	 * successful upload.
	 */
	public String mOutputVideoPath = "";
	public String mOutputThumbPath = "";
	public String desc = "";// 描述
	public String location = "";// 地点
	public String share = "";
	/**
	 * topic and act_id start as null, unlike the other fields; a non-null act_id makes
	 * PublishUseCase pick the request variant that carries an act_id part.
	 */
	public String topic;// 话题
	public String act_id;//活动id
	public String musicId = "";//音乐id
    public String musicChannel = "";//音乐类型

	public MxVideoPOJO() {
	}

	/**
	 * Reads the nine strings in exactly the order writeToParcel writes them; adding a field means
	 * changing both in step.
	 */
	protected MxVideoPOJO(Parcel in) {
		mOutputVideoPath = in.readString();
		mOutputThumbPath = in.readString();
		desc = in.readString();
		location = in.readString();
		share = in.readString();
		topic = in.readString();
		act_id = in.readString();
		musicId = in.readString();
		musicChannel = in.readString();
	}

	public static final Creator<MxVideoPOJO> CREATOR = new Creator<MxVideoPOJO>() {
		@Override
		public MxVideoPOJO createFromParcel(Parcel in) {
			return new MxVideoPOJO(in);
		}

		@Override
		public MxVideoPOJO[] newArray(int size) {
			return new MxVideoPOJO[size];
		}
	};


	/**
	 * 上传的监听
	 */
	public interface UploadListener {
		void onCompleted(boolean suc, String msg, TXUGCPublishTypeDef.TXPublishResult result);
	}


	/**
	 * Receives the single completion callback from uploadSuc, which calls it without a null check.
	 */
	private UploadListener mListener;

	public void setUploadListener(UploadListener l) {
		mListener = l;
	}

	public String getThumbPath() {
		return mOutputThumbPath;
	}

	/**
	 * Initialises PublishManager with the context and then hands it this object; both callbacks
	 * are empty, so this path never reaches mListener.
	 */
	public void Upload1(Context context) {
		PublishManager.getInstance().init(context);
		PublishManager.getInstance().upload(MxVideoPOJO.this, new PublishManager.PublishListener() {
			@Override
			public void onPublishProgress(long uploadBytes, long totalBytes) {
				//上传中不处理
			}

			@Override
			public void onPublishComplete(boolean success, String msg, TXUGCPublishTypeDef.TXPublishResult result) {
				//上传完成
			}
		});
	}


	/**
	 * 先计算视频文件的sha1，再提交到服务端，最后按返回的签名上传视频
	 */
	public void Upload(final Context context) {
		// generateState runs once per subscription and computes the hash; next then emits it and
		// completes, or fails with "invalid sha1" when the hash is empty.
		SyncOnSubscribe<String, String> sha1 = new SyncOnSubscribe<String, String>() {
			@Override
			protected String generateState() {
				String sha1Value = EncryptUtil.getFileSha1(new File(mOutputVideoPath));  //这个很耗时间
				Log.i("upload_trace", "Upload--->--sha1Value->================" + sha1Value);
				//这个方法得到的就是状态
				return sha1Value;
			}

			@Override
			protected String next(String value, Observer<? super String> observer) {
				//这个方法的第一个参数，是上面generateState()返回的状态
				if (TextUtils.isEmpty(value)) {
					observer.onError(new Throwable("invalid sha1"));
				} else {
					observer.onNext(value);

				}
				observer.onCompleted();   //这里一定要结束，否则流不会断
				// The returned state is discarded because the stream has already ended after one
				// value.
				return null;
			}
		};

		//可以创建Observable
		Observable<String> observable = Observable.create(sha1);

		// Hashing runs on the IO scheduler because it reads the whole file, and results come back
		// on the main thread, where uploadImpl and the listener run.
		observable.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Action1<String>() {
					@Override
					public void call(String str) {
						// 请求完成后，在当前回调中处理请求的结果；
						uploadImpl(context, str);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// Hashing errors, including the invalid sha1 case, reach the listener as a
						// failure with the throwable's message and no result.
						uploadSuc(context, false, throwable.getMessage(), null);
					}
				}, new rx.functions.Action0() {
					@Override
					public void call() {

					}
				});
	}

	/**
	 * 把视频信息提交到服务端，返回"0"表示已完成，否则返回的是上传签名
	 */
	public void uploadImpl(final Context context, String sha1) {

		Log.i("upload_trace", "UploadImpl--->--act_id->================" + act_id);
		// The server reply picks the next step: "0" is treated as already done and reports success
		// without sending the file, an empty reply reports failure, and any other value is passed
		// on as the upload signature.
		PublishUseCase.publishVideoNew("https://yy.app.example/app/v1/product/upload", MxVideoPOJO.this, sha1)
				.subscribe(new Subscriber<String>() {
					@Override
					public void onCompleted() {
						Log.i("upload_trace", "UploadImpl--->--ThumbFile->========onCompleted====msg==");
					}

					@Override
					public void onError(Throwable e) {
						Log.i("upload_trace", "UploadImpl--->--ThumbFile->========onError====msg======" + e.getLocalizedMessage());
						uploadSuc(context, false, e.getMessage(), null);
						e.printStackTrace();
					}

					@Override
					public void onNext(String vp) {
						Log.i("upload_trace", "UploadImpl--->--ThumbFile->========onNext===data=======" + vp);
						if (!TextUtils.isEmpty(vp)) {
							if ("0".equals(vp)) {
								//上传成功
								uploadSuc(context, true);
							} else {
								uploadVideoToTecent(context, mOutputVideoPath, vp);
							}
						} else {
							uploadSuc(context, false);
						}
					}
				});
	}

	/**
	 * The parameter shadows the field of the same name; the caller passes the field's value, so
	 * both hold the same path.
	 */
	private void uploadVideoToTecent(final Context context, String mOutputVideoPath,
									 String signature) {
		//上传到腾讯服务器
		TXUGCPublish mVideoPublish = new TXUGCPublish(context);

		mVideoPublish.setListener(new TXUGCPublishTypeDef.ITXVideoPublishListener() {
			@Override
			public void onPublishProgress(long uploadBytes, long totalBytes) {

			}

			@Override
			public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
				Log.e("upload_trace", "onPublishComplete==result=" + result);
				// retCode 0 counts as success; descMsg and the whole result are forwarded so the
				// listener can read the upload details.
				boolean suc = result.retCode == 0;
				uploadSuc(context, suc, result.descMsg, result);

				if (suc) {
					// Local files are removed only after a successful file upload, not on the "0"
					// shortcut or on failure, so a failed upload can be retried from the same
					// paths.
					deleteUploadFiles();
				}
			}
		});

		TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
		param.signature = signature;
		param.videoPath = mOutputVideoPath;
		mVideoPublish.publishVideo(param);
	}

	/**
	 * 删除两个上传的文件
	 */
	private void deleteUploadFiles() {
		File mOutputVideoFile = new File(mOutputVideoPath);
		File mOutputThumbFile = new File(mOutputThumbPath);
		// The exists and isFile checks skip missing paths and directories; the results of delete
		// are ignored.
		if (mOutputVideoFile.exists() && mOutputVideoFile.isFile()) {
			mOutputVideoFile.delete();
		}
		if (mOutputThumbFile.exists() && mOutputThumbFile.isFile()) {
			mOutputThumbFile.delete();
		}

	}

	/**
	 * Shorthand for outcomes that have no message or publish result to pass on.
	 */
	private void uploadSuc(Context context, boolean suc) {
		uploadSuc(context, suc, null, null);
	}

	private void uploadSuc(final Context context, boolean suc, String msg, TXUGCPublishTypeDef.TXPublishResult result) {

		Log.e("upload_trace", "uploadSuc=suc=" + suc + ",msg=" + msg + ",result=" + result);

		mListener.onCompleted(suc, msg, result);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mOutputVideoPath);
		dest.writeString(mOutputThumbPath);
		dest.writeString(desc);
		dest.writeString(location);
		dest.writeString(share);
		dest.writeString(topic);
		dest.writeString(act_id);
		dest.writeString(musicId);
		dest.writeString(musicChannel);
	}

	@Override
	public String toString() {
		return "MxVideoPOJO{" +
				"\nmOutputVideoPath='" + mOutputVideoPath + '\'' +
				"\nmOutputThumbPath='" + mOutputThumbPath + '\'' +
				"\ndesc='" + desc + '\'' +
				"\nlocation='" + location + '\'' +
				"\nshare='" + share + '\'' +
				"\ntopic='" + topic + '\'' +
				"\nact_id='" + act_id + '\'' +
				"\nmusicId='" + musicId + '\'' +
				"\nmusicChannel='" + musicChannel + '\'' +
				'}';
	}
}
