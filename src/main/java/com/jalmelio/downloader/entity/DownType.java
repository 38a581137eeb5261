/*
 * Kinds of download that a file entry can be marked as.
 */
package com.jalmelio.downloader.entity;

/**
 * 下载类型
 */
public enum DownType {
    AD, AD_BROADCAST, PLUGIN, THEME, OTHER, PHOTO
}
