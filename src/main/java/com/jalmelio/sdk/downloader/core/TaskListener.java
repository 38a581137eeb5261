/*
 * Events TaskHolder reports for one task, either from the download thread or from the caller of
 * start, pause or cancel.
 */
package com.jalmelio.sdk.downloader.core;

/**
 * TaskHolder 执行下载时的回调
 */
public interface TaskListener {
    void onProgress(long progressSize, long totalSize);

    void onPause();

    void onResume();

    void onCancel();

    /**
     * @param ex 是否由网络/读写异常引起(此时断网会自动暂停, 待网络恢复后续传)
     */
    void onError(int code, String message, String url, boolean ex);

    void onFinish();
}
