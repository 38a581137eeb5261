/*
 * Holds a file entry together with the callback for its download. getEntity/setEntity and
 * getFileEntity/setFileEntity read and write the same single field, so either pair can be used and
 * both see the same value.
 */
package com.jalmelio.downloader.entity;

import com.jalmelio.downloader.DownloadCallback;
import com.jalmelio.downloader.FileEntity;

/**
 * 队列中的一个下载: 文件信息与其回调
 */
public class DownloadTask {

    private FileEntity fileEntity;
    private DownloadCallback callback;

    public FileEntity getFileEntity() {
        return fileEntity;
    }

    public void setFileEntity(FileEntity fileEntity) {
        this.fileEntity = fileEntity;
    }

    public FileEntity getEntity() {
        return fileEntity;
    }

    public void setEntity(FileEntity entity) {
        this.fileEntity = entity;
    }

    public DownloadCallback getCallback() {
        return callback;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }
}
