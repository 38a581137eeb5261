package com.cyranor.filterlibrary.glfilter.resource.bean;

/** Kind of a downloaded or bundled resource: LUT filter, sticker, MV template, or none. */
public enum ResourceType {
    FILTER, STICKER, MV, NONE
}
