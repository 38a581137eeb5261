package com.cyranor.filterlibrary.glfilter.resource;

import android.util.Pair;

import java.io.File;

/**
 * Finds a merged (sprite sheet) sticker in its folder: the ".json" index of frame rectangles and
 * the image holding all frames.
 */
public class MergeResourceParser {

    /** (index file name, image file name) in dir, or null when either is missing. */
    public static Pair<String, String> parse(String dir) {
        String[] names = new File(dir).list();
        if (names == null) {
            return null;
        }
        String index = null;
        String image = null;
        for (String name : names) {
            String lower = name.toLowerCase();
            if (index == null && lower.endsWith(".json")) {
                index = name;
            } else if (image == null && (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".webp"))) {
                image = name;
            }
        }
        return index == null || image == null ? null : new Pair<>(index, image);
    }
}
