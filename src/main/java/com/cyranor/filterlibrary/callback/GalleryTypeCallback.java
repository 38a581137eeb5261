/*
 * Single-method callback that passes a GalleryType value to its implementer.
 */
package com.cyranor.filterlibrary.callback;

import com.cyranor.filterlibrary.model.GalleryType;

public interface GalleryTypeCallback {

    void onGalleryType(GalleryType type);
}
