/*
 * Keeps two Weibo SDK handler objects built from the Activity and relays share outcomes to a
 * ShareCallback. share records the callback before passing the message on. The listener created
 * when an intent is handled reads that field when it reports, so share must run before its reply
 * intent is handled. Activity results are forwarded to the first handler.
 */
package com.library.auth.platform;

import android.app.Activity;
import android.content.Intent;

import com.library.auth.ShareCallback;
import com.library.auth.pojo.ShareResult;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboPlatform {

	private com.sina.weibo.sdk.auth.a.a ssoHandler;

	private com.sina.weibo.sdk.share.b shareHandler;

	private ShareCallback shareCallback;

	private Activity activity;

	private WeiboShareListener shareListener;

	public WeiboPlatform(Activity activity) {
		this.activity = activity;

		ssoHandler = new com.sina.weibo.sdk.auth.a.a(this.activity);
		shareHandler = new com.sina.weibo.sdk.share.b(this.activity);
		shareHandler.a();

		shareListener = new WeiboShareListener();
	}

	public void share(WeiboMultiMessage message, ShareCallback callback) {
		this.shareCallback = callback;

		shareHandler.a(message, false);
	}

	public void handleIntent(Intent intent) {
		// A fresh listener is made per intent, so each reply starts from a new result, and the
		// shareListener field is not used here.
		shareHandler.a(intent, new WeiboShareListener());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}
	}

	private class WeiboShareListener implements com.sina.weibo.sdk.share.a {

		/**
		 * Only the success flag is ever set on this result; message and code stay as constructed.
		 */
		ShareResult result = new ShareResult("weibo");

		@Override
		public void a() {
			result.success = true;
			shareCallback.onSuccess(result);
		}

		@Override
		public void b() {
			result.success = false;
			// Cancellation passes no result to the callback, so the false flag just set is not
			// delivered.
			shareCallback.onCancel();
		}

		@Override
		public void c() {
			result.success = false;
			shareCallback.onError(result);
		}

	}

}
