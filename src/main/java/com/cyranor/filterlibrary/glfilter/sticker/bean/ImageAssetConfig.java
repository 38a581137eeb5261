package com.cyranor.filterlibrary.glfilter.sticker.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker resource folder, described by its "json" file: the frame images (one for a still
 * sticker) and how long each shows. File names are relative to path.
 */
public class ImageAssetConfig {
    /** The resource folder. */
    public String path;
    public List<String> frames = new ArrayList<>();
    /** Milliseconds per frame. */
    public int duration = 40;
}
