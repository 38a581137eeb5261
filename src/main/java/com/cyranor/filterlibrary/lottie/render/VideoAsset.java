package com.cyranor.filterlibrary.lottie.render;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.airbnb.lottie.LottieImageAsset;

/**
 * Stand-in for the video-backed image asset of the modified Lottie build: an image layer of the
 * animation whose picture is a video's frame at the animation's time, cut to bounds.
 */
public class VideoAsset {
    private final LottieImageAsset asset;
    private final String path;
    private final RectF bounds;
    private FrameRenderer renderer;
    private String openedPath;

    public VideoAsset(LottieImageAsset asset, String path, RectF bounds) {
        this.asset = asset;
        this.path = path;
        this.bounds = bounds != null ? bounds : new RectF(0, 0, 1, 1);
    }

    public String getPath() {
        return path;
    }

    /** The video's frame at timeMs, at the layer's size; the renderer follows the asked path. */
    public Bitmap getFrame(String videoPath, int timeMs) {
        if (renderer == null || !videoPath.equals(openedPath)) {
            if (renderer != null) {
                renderer.release();
            }
            renderer = new LottieFrameRenderer();
            renderer.open(videoPath, asset.getWidth(), asset.getHeight(), 0);
            openedPath = videoPath;
        }
        return renderer.renderFrame(timeMs, 0, bounds);
    }

    public void release() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }
}
