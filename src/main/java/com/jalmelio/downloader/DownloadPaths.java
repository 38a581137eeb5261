/*
 * Builds fixed download, theme and log directory paths under the external storage root, computed
 * once when the class loads.
 */
package com.jalmelio.downloader;

import android.os.Environment;

public class DownloadPaths {

    /**
     * Ends with a slash, so each constant below is formed by appending a relative path.
     */
    public static final String rootDir = Environment.getExternalStorageDirectory() + "/jalmelio/";
    /**
     * 普通文件下载目录；
     */
    public static final String commonDownloadDir = rootDir + "download/common/file/";
    /**
     * 聚合应用下载目录
     */
    public static final String juheApkDir = rootDir + "download/juhe/apk/file/";
    /**
     * 主题保存目录；
     */
    public static final String themesDir = rootDir + "themes/";
    /**
     * 插件下载保存目录；
     */
    public static final String pluginDownloadDir = rootDir + "download/plugin/file/";
    /**
     * Downloader异常日志目录;
     */
    public static final String logDir = rootDir + "log/";
}
