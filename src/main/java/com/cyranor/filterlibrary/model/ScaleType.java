package com.cyranor.filterlibrary.model;

/** How a frame is fitted into the display: cropped to fill it, or shown whole inside it. */
public enum ScaleType {
    CENTER_CROP, CENTER_INSIDE
}
