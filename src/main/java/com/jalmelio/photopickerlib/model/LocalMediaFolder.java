/*
 * A named list of pictures. getImages returns the live list the loader appends to, so the count
 * and the first path reflect every later addition.
 */
package com.jalmelio.photopickerlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures, shown by its first picture, name and count.
 */
public class LocalMediaFolder {
    private final String name;
    private final List<LocalMedia> images = new ArrayList<>();

    public LocalMediaFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<LocalMedia> getImages() {
        return images;
    }

    public int getImageNum() {
        return images.size();
    }

    public String getFirstImagePath() {
        // An empty folder has "" as its cover path; otherwise the cover is the first picture
        // added.
        return images.isEmpty() ? "" : images.get(0).getPath();
    }
}
