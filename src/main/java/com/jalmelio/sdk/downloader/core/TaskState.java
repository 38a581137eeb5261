/*
 * Lifecycle states of a download task, which starts as PENDING.
 */
package com.jalmelio.sdk.downloader.core;

/**
 * 下载任务的状态
 */
public enum TaskState {
    PENDING, RUNNING, PAUSED, ERROR, CANCELED, FINISHED, NOT_EXIST
}
