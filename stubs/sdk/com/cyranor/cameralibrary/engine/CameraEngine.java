package com.cyranor.cameralibrary.engine;

import android.app.Activity;

import com.cyranor.filterlibrary.callback.GalleryTypeCallback;
import com.cyranor.filterlibrary.callback.PathTypeCallback;
import com.cyranor.filterlibrary.model.AspectRatio;

/**
 * Stand-in for the camera library's entry from an Activity (the camera is a device): start()
 * opens the stand-in CameraActivity with the given callbacks; the capture options are kept only.
 */
public final class CameraEngine {

    private final Activity activity;
    private AspectRatio aspectRatio;
    private boolean flag;
    private boolean option;
    private GalleryTypeCallback galleryTypeCallback;
    private PathTypeCallback pathTypeCallback;

    private CameraEngine(Activity activity) {
        this.activity = activity;
    }

    public static CameraEngine from(Activity activity) {
        return new CameraEngine(activity);
    }

    public CameraEngine setAspectRatio(AspectRatio ratio) {
        this.aspectRatio = ratio;
        return this;
    }

    public CameraEngine setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public CameraEngine setOption(boolean option) {
        this.option = option;
        return this;
    }

    public CameraEngine setGalleryTypeCallback(GalleryTypeCallback callback) {
        this.galleryTypeCallback = callback;
        return this;
    }

    public CameraEngine setPathTypeCallback(PathTypeCallback callback) {
        this.pathTypeCallback = callback;
        return this;
    }

    public void start() {
        CameraActivity.open(activity, galleryTypeCallback, pathTypeCallback);
    }
}
