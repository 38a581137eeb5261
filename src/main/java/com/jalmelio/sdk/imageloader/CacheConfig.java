/*
 * Holds global image-loading settings: the disk cache directory that ImageCache opens, an enabled
 * flag, and enums for the image source and the display shape.
 */
package com.jalmelio.sdk.imageloader;

import android.os.Environment;

public class CacheConfig {

	/**
	 * 缓存图片位置
	 */
	public static String cacheDir = Environment.getExternalStorageDirectory().toString() + "/jalmelio/picture/pic/";
	/**
	 * A mutable static, so it is shared by every user in the process.
	 */
	public static boolean enabled = false;
	
	
	
	/**
	 * 加载图片类型
	 */
	public static enum LoadType {
		NET,
		LOCAL,
		UNINSTALL_APK,
		INSTALL_APK,
		RESOURCE,
		NET_ZIP
	}
	
	/**
	 * 处理图片显示形式
	 * 
	 */
	public static enum ShowType {
		NORMAL,
		ROUND,
		ROUND_CORNER
	}
}
