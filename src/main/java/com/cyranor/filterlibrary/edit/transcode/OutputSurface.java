/*
 * Gives a video decoder a Surface that feeds the callback's SurfaceTexture, and lets the decoding
 * thread block until each rendered frame arrives. getSurface registers this object as the frame
 * listener. onFrameAvailable sets a flag under frameLock; awaitNewImage waits for the flag, clears
 * it and latches the frame. drawImage then passes the frame's timing to the callback.
 */
package com.cyranor.filterlibrary.edit.transcode;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/** A decoder's output: a Surface over the callback's texture, and the wait for each frame. */
public class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {
    private static final long FRAME_TIMEOUT_MS = 2500;

    private final TranscodeCallback source;
    private Surface surface;
    private final Object frameLock = new Object();
    private boolean frameAvailable;

    public OutputSurface(TranscodeCallback source) {
        this.source = source;
    }

    public SurfaceTexture getSurfaceTexture() {
        return source.getSurfaceTexture();
    }

    public Surface getSurface() {
        if (surface == null) {
            SurfaceTexture texture = getSurfaceTexture();
            // The listener is set before the Surface reaches the decoder, so no frame's notice is
            // missed.
            texture.setOnFrameAvailableListener(this);
            surface = new Surface(texture);
        }
        return surface;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /** Waits for the decoder's next frame and latches it into the texture. */
    public void awaitNewImage() {
        synchronized (frameLock) {
            long deadline = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            // Loops to survive spurious wake-ups, waiting only for what remains of the 2.5 s
            // deadline; on interrupt it restores the interrupt flag and returns without latching.
            while (!frameAvailable) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new RuntimeException("frame wait timed out");
                }
                try {
                    frameLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            // Cleared under the lock, so the next wait needs the next frame's notice.
            frameAvailable = false;
        }
        getSurfaceTexture().updateTexImage();
    }

    /** Hands the latched frame on for drawing. */
    public void drawImage(long ptsUs, long durationUs) {
        source.onFrameUpdate(ptsUs, durationUs);
    }

    public void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
