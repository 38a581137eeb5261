/*
 * Which notification, if any, a download shows in the status bar.
 */
package com.jalmelio.downloader.entity;

/**
 * 通知栏类型: 无、进度、完成提示
 */
public enum NotificationType {
    NO, PROGRESS, TICKER
}
