/*
 * Builds one wrapper per platform around a host Activity, then forwards share requests and
 * Activity callbacks to them. The host must route its onNewIntent and onActivityResult here, or
 * replies from the Weibo and QQ SDKs never reach their listeners.
 */
package com.library.auth;

import android.app.Activity;
import android.content.Intent;

import com.library.auth.platform.QqPlatform;
import com.library.auth.platform.WeChatPlatform;
import com.library.auth.platform.WeiboPlatform;
import com.library.auth.pojo.ShareRequest;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SocialAuthManager {

	private WeiboPlatform weiboPlatform;

	private QqPlatform qqPlatform;

	private WeChatPlatform wechatPlatform;

	private Activity activity;

	public SocialAuthManager(Activity activity) {
		this.activity = activity;

		weiboPlatform = new WeiboPlatform(this.activity);
		qqPlatform = new QqPlatform(this.activity);
		// Constructing the WeChat wrapper also registers the app with the WeChat SDK, even though
		// no WeChat method is exposed here.
		wechatPlatform = new WeChatPlatform(this.activity);
	}

	public void shareToWeibo(WeiboMultiMessage message, ShareCallback callback) {
		weiboPlatform.share(message, callback);
	}

	public void shareQQ(boolean isShareToQzone, ShareRequest shareObject,
			ShareCallback callback) {
		qqPlatform.share(isShareToQzone, shareObject, callback);
	}

	/**
	 * Only Weibo consumes new intents; QQ replies arrive through handleActivityResult instead.
	 */
	public void handleNewIntent(Intent intent) {
		weiboPlatform.handleIntent(intent);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data,
			String platform) {
		// QQ sees the result only when the caller passes exactly "qq", while Weibo receives every
		// result below regardless of platform.
		if ("qq".equals(platform)) {
			qqPlatform.onActivityResult(requestCode, resultCode, data);
		}

		weiboPlatform.onActivityResult(requestCode, resultCode, data);
	}
}
