/*
 * Reports a task's state together with its downloaded and total byte counts in one call.
 */
package com.jalmelio.sdk.downloader.listener;

import com.jalmelio.sdk.downloader.core.TaskState;

/**
 * 任务状态查询结果
 */
public interface TaskQueryListener {
    void onStateChanged(TaskState state, long progressSize, long totalSize);
}
