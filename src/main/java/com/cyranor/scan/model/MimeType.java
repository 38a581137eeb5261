/*
 * Maps each media type the picker can list to its MIME string and returns the full set; the
 * presenter's GIF switch filters on the GIF entry's string.
 */
package com.cyranor.scan.model;

import java.util.EnumSet;
import java.util.Set;

/**
 * Media types the picker can list.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp"),
    MPEG("video/mpeg"),
    MP4("video/mp4"),
    QUICKTIME("video/quicktime"),
    THREEGPP("video/3gpp"),
    MKV("video/x-matroska"),
    WEBM("video/webm");

    public final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    /**
     * Returns a new mutable EnumSet of all eleven constants, so callers can remove types without
     * changing another caller's set.
     */
    public static Set<MimeType> allTypes() {
        return EnumSet.allOf(MimeType.class);
    }

    public static Set<MimeType> all() {
        return allTypes();
    }
}
