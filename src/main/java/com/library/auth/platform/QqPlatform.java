/*
 * Wraps the Tencent QQ SDK to share either to a QQ chat or to Qzone, and turns SDK listener
 * callbacks into ShareCallback calls. share stores the caller's callback in a field before
 * starting the SDK request. The SDK later reports through shareListener, which reads that field.
 * That report only happens once the host feeds onActivityResult, so the field must still hold the
 * right callback at that point.
 */
package com.library.auth.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.library.auth.AppConfig;
import com.library.auth.ShareCallback;
import com.library.auth.pojo.ShareRequest;
import com.library.auth.pojo.ShareResult;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QqPlatform {

	/**
	 * One SDK instance per wrapper, created with the configured QQ app id; login tokens are stored
	 * on it.
	 */
	private Tencent tencent;

	private ShareCallback loginCallback;

	private QqLoginListener loginListener;

	/**
	 * Holds only the latest share's callback; a second share before the first reply arrives
	 * redirects the first reply to the second caller.
	 */
	private ShareCallback shareCallback;

	private QqShareListener shareListener;

	private Activity activity;

	public QqPlatform(Activity activity) {
		this.activity = activity;
		this.tencent = Tencent.createInstance(AppConfig.QQ_APP_ID,
				this.activity);

		loginListener = new QqLoginListener();
		shareListener = new QqShareListener();
	}

	/**
	 * Results go to the share listener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is handed to the SDK together with shareListener, never loginListener, so
		// any reply the SDK accepts is reported through shareCallback.
		Tencent.onActivityResultData(requestCode, resultCode, data,
				shareListener);
	}

	public void share(boolean toQzone, ShareRequest shareObject,
			ShareCallback callback) {

		shareCallback = callback;

		// Qzone and QQ chat take different bundle keys, so the request is built by separate
		// methods.
		if (toQzone) {
			shareToQzone(shareObject);
		} else {
			shareToQq(shareObject);
		}
	}

	private void shareToQq(ShareRequest shareObject) {
		// 分享类型
		Bundle params = new Bundle();
		// The request type comes from the caller here, whereas the Qzone path always sends 1.
		params.putInt("req_type", shareObject.shareType);
		// 分享标题

		params.putString("title", shareObject.title);
		// 分享的消息摘要
		params.putString("summary", shareObject.content);

		// 点击分享内容跳转到第三方应用时打开的地址
		params.putString("targetUrl", shareObject.url);

		// 图地址
		params.putString("imageUrl", shareObject.imageUrl);

		// 指定应用名称
		params.putString("appName", activity.getApplicationInfo()
				.loadLabel(activity.getPackageManager()).toString());

		// 附加标志
		params.putInt("cflag", shareObject.scene);

		// 分享音乐 音频地址
		params.putString("audio_url", shareObject.audioUrl);

		// 本地图地址
		params.putString("imageLocalUrl", shareObject.localPath);

		params.putString("audio_url", shareObject.audioUrl);

		params.putString("audio_url", shareObject.audioUrl);

		tencent.shareToQQ(activity, params, shareListener);
	}

	private void shareToQzone(ShareRequest shareObject) {
		Bundle params = new Bundle();
		// 图文分享
		params.putInt("req_type", 1);
		params.putString("title", shareObject.title);
		// 分享的消息摘要
		params.putString("summary", shareObject.content);
		// 点击分享内容跳转的地址
		params.putString("targetUrl", shareObject.url);
		// Qzone takes a list of image URLs under the same key that the QQ path fills with a single
		// string.
		params.putStringArrayList("imageUrl", shareObject.imageList);
		tencent.shareToQzone(activity, params, shareListener);
	}

	private class QqLoginListener implements IUiListener {

		// 登录成功后的回调
		ShareResult result = new ShareResult("qq");

		@Override
		public void onComplete(Object json) {
			try {
				// A reply missing any of openid, access_token or expires_in throws JSONException,
				// which the catch turns into onError carrying the exception message.
				String openidString = ((JSONObject) json).getString("openid");

				// 设置成员变量的值
				tencent.setOpenId(openidString);
				// Storing the openid and token on the SDK instance lets later SDK calls made
				// through it act as the logged-in user.
				tencent.setAccessToken(
						((JSONObject) json).getString("access_token"),
						((JSONObject) json).getString("expires_in"));

				String token = ((JSONObject) json).getString("access_token");

				result.success = true;
				// The returned result carries the access token in shareId.
				result.shareId = token;

				loginCallback.onSuccess(result);
			} catch (JSONException e) {
				e.printStackTrace();
				result.success = false;
				result.message = e.getMessage();
				loginCallback.onError(result);
			}

		}

		@Override
		public void onError(UiError error) {
			// 登录失败后的回调
			result.success = false;
			result.message = error.errorMessage;
			// The numeric code is stored as text, so an error code of 100 becomes "100".
			result.code = "" + error.errorCode;
			loginCallback.onError(result);
		}

		@Override
		public void onCancel() {
			// 登录取消的回调
			result.success = false;
			// The message is set, but onCancel passes no result, so callers only see it if they
			// hold this shared object.
			result.message = "取消登录";
			loginCallback.onCancel();
		}

	}

	private class QqShareListener implements IUiListener {
		/**
		 * One result object is reused for every share, and success never clears message or code,
		 * so values from an earlier error stay visible after a later success.
		 */
		ShareResult result = new ShareResult("qq");

		@Override
		public void onComplete(Object response) {
			result.success = true;
			shareCallback.onSuccess(result);
		}

		@Override
		public void onError(UiError error) {
			result.success = false;
			result.message = error.errorMessage;
			result.code = "" + error.errorCode;
			shareCallback.onError(result);
		}

		@Override
		public void onCancel() {
			result.success = false;
			result.message = "取消分享";
			shareCallback.onCancel();
		}

	}
}
