package com.cyranor.filterlibrary.edit.transcode;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;

/** The receiving end of a video decoder: where frames go and what is told about them. */
public interface TranscodeCallback {

    /** A frame at ptsUs (of durationUs in all) is in the surface texture. */
    void onFrameUpdate(long ptsUs, long durationUs);

    /** The texture the decoder draws into; made on the thread holding the GL context. */
    SurfaceTexture getSurfaceTexture();

    void onSizeChanged(int width, int height, int rotation);

    /** The part of the frame that holds the picture, in 0..1 texture coordinates. */
    void onCropChanged(RectF crop);
}
