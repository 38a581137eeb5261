package com.jalmelio.sdk.downloader.listener;

/**
 * 下载事件的优先处理者: 返回 true 表示已处理, 不再通知任务的 receivers
 */
public interface DownloadListener {
    boolean onProgress(long progressSize, long totalSize);

    boolean onError(int code, String message);

    boolean onFinish();
}
