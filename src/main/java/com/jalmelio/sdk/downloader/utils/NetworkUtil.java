/*
 * Checks connectivity through the shared network library, using the context stored by
 * DownloadConfig.init.
 */
package com.jalmelio.sdk.downloader.utils;

import com.jalmelio.sdk.downloader.DownloadConfig;

/**
 * 以下载 SDK 的 Context 判断网络
 */
public class NetworkUtil {

    public static boolean isNetworkConnected() {
        return com.jalmelio.netlib.util.NetworkUtil.isNetworkConnected(DownloadConfig.getContext());
    }
}
