/*
 * Reasons a download task can be paused, where NULL means none.
 */
package com.jalmelio.sdk.downloader;

/**
 * 任务暂停的原因: 无、断网自动暂停、用户暂停、出错
 */
public enum PauseType {
    NULL, AUTO, MANUAL, ERROR
}
