/*
 * States of a download, from unknown or started through to its outcome.
 */
package com.jalmelio.downloader.entity;

/**
 * 下载文件状态
 */
public enum FileState {
    STATE_UNKNOW, STATE_ONSTART, STATE_PENDING, STATE_DOWNLOADING, STATE_PAUSE, STATE_SUCCESS, STATE_FAIL, STATE_CANCEL
}
