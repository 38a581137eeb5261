/*
 * Static settings that QqPlatform and WeChatPlatform read in their constructors, so any change
 * must happen before those platforms are built.
 */
package com.library.auth;

public class AppConfig {
	// 微信开放平台登录appid
	public static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	// QQ开放平台登录appid
	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";

	// 新浪微博
	public static String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static String WEBSITE_URL = "http://www.app.example/";
}
