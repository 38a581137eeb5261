package com.cyranor.cameralibrary.engine;

import androidx.fragment.app.Fragment;

import com.cyranor.filterlibrary.callback.GalleryTypeCallback;
import com.cyranor.filterlibrary.callback.PathTypeCallback;
import com.cyranor.filterlibrary.model.AspectRatio;

/**
 * Stand-in for the camera library's entry from a Fragment (the camera is a device): show() opens
 * the stand-in CameraActivity with the given callbacks; the capture options are kept only.
 */
public final class CameraCenter {

    private final Fragment fragment;
    private AspectRatio aspectRatio;
    private boolean showFacingIcon;
    private boolean showBeauty;
    private GalleryTypeCallback galleryTypeCallback;
    private PathTypeCallback pathTypeCallback;

    private CameraCenter(Fragment fragment) {
        this.fragment = fragment;
    }

    public static CameraCenter with(Fragment fragment) {
        return new CameraCenter(fragment);
    }

    public CameraCenter setAspectRatio(AspectRatio ratio) {
        this.aspectRatio = ratio;
        return this;
    }

    public CameraCenter setShowFacingIcon(boolean show) {
        this.showFacingIcon = show;
        return this;
    }

    public CameraCenter setShowBeauty(boolean show) {
        this.showBeauty = show;
        return this;
    }

    public CameraCenter setGalleryTypeCallback(GalleryTypeCallback callback) {
        this.galleryTypeCallback = callback;
        return this;
    }

    public CameraCenter setPathTypeCallback(PathTypeCallback callback) {
        this.pathTypeCallback = callback;
        return this;
    }

    public void show() {
        if (fragment.getActivity() != null) {
            CameraActivity.open(fragment.getActivity(), galleryTypeCallback, pathTypeCallback);
        }
    }
}
