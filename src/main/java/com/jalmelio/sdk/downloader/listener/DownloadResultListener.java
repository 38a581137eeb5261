/*
 * Receives byte progress, completion, and an error code with message for a download.
 */
package com.jalmelio.sdk.downloader.listener;

/**
 * DownloadReceiver 转交的下载事件
 */
public interface DownloadResultListener {
    void onProgress(long progressSize, long totalSize);

    void onComplete();

    void onError(int code, String message);
}
