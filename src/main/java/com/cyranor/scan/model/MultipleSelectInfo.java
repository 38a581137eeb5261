/*
 * Holds a titled, timed list of slots, each pairing an optional chosen media item with its time
 * label.
 */
package com.cyranor.scan.model;

import java.util.ArrayList;
import java.util.List;

public class MultipleSelectInfo {
    public String title;
    public String time;
    public int count;
    public List<SelectItem> items = new ArrayList<>();

    public static class SelectItem {
        public MediaItem media;
        public String timeText;
    }
}
