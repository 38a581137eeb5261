package com.cyranor.filterlibrary.lottie.render;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Stand-in for the frame-renderer hook of the modified Lottie build (public Lottie has none):
 * turns a video into the pictures of a Lottie image layer. Called on a thread with a GL context.
 */
public interface FrameRenderer {

    void open(String filePath, int width, int height, int rotation);

    /** The video's picture at frameTime (ms), cut to rect; null when there is none. */
    Bitmap renderFrame(int frameTime, int index, RectF rect);

    void release();
}
