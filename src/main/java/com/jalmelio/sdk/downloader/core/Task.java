/*
 * Serializable data for one download task. The state and byte counts are volatile because the
 * download thread writes them while other threads read them.
 */
package com.jalmelio.sdk.downloader.core;

import java.io.Serializable;

/**
 * 一个下载任务: 地址、保存路径、优先级(值小者先下载)与进度
 */
public class Task implements Serializable {

    private String id;
    private String url;
    private String path;
    private int priority;
    /**
     * Every new task starts as PENDING.
     */
    private volatile TaskState state = TaskState.PENDING;
    private volatile long progressSize;
    private volatile long totalSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** 文件保存的完整路径 */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public TaskState getState() {
        return state;
    }

    public void setState(TaskState state) {
        this.state = state;
    }

    public long getProgressSize() {
        return progressSize;
    }

    /**
     * Package-private, so only code in core, such as TaskHolder, updates progress.
     */
    void setProgressSize(long progressSize) {
        this.progressSize = progressSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Holds -1 when the server sends no content length.
     */
    void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
