package com.tencent.liteav.demo.shortvideo.draft;

/**
 * One recorded part of a draft, stored as JSON by RecordEditDraft.
 */
public class RecordPartInfo {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
