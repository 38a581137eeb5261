package com.jalmelio.photopickerlib.model;

/**
 * A picture on the device; the natural order puts the newest first.
 */
public class LocalMedia implements Comparable<LocalMedia> {
    private final String path;
    private final long modified;

    public LocalMedia(String path, long modified) {
        this.path = path;
        this.modified = modified;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int compareTo(LocalMedia other) {
        return Long.compare(other.modified, modified);
    }
}
