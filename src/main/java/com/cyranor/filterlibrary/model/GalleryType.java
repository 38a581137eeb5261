package com.cyranor.filterlibrary.model;

/** Which media the gallery offers: both kinds, pictures only or videos only. */
public enum GalleryType {
    ALL, PICTURE, VIDEO
}
