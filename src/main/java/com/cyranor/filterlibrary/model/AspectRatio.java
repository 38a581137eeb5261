package com.cyranor.filterlibrary.model;

/** Preview aspect ratio handed to the camera. */
public enum AspectRatio {
    Ratio_16_9
}
