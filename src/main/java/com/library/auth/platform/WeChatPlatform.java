/*
 * Creates the WeChat SDK API for the configured app id using the application context, then
 * registers that id. The API is held in a static field, so each new instance replaces the previous
 * one.
 */
package com.library.auth.platform;

import android.app.Activity;

import com.library.auth.AppConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatPlatform {
	private static IWXAPI wxApi;

	private Activity activity;

	public WeChatPlatform(Activity activity) {
		this.activity = activity;

		wxApi = WXAPIFactory.createWXAPI(this.activity.getApplicationContext(),
				AppConfig.WECHAT_APP_ID, false);
		wxApi.registerApp(AppConfig.WECHAT_APP_ID);

	}
}
