/*
 * Callback that passes a selected path string together with its GalleryType.
 */
package com.cyranor.filterlibrary.callback;

import com.cyranor.filterlibrary.model.GalleryType;

public interface PathTypeCallback {

    void onPathSelected(String path, GalleryType type);
}
