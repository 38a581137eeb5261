/*
 * Hands out a Canvas for a Surface and posts it back. A hardware canvas is used only when enabled
 * and on API 23 or later; otherwise a software canvas is used. Callers pair lockCanvas with
 * unlockCanvas on the returned canvas, and the optional listener hears about each post.
 */
package com.cyranor.filterlibrary.lottie.render;

import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

/**
 * Surface锁画布
 */
public class SurfaceCanvasLocker {

    private static final String TAG = "com.cyranor.filterlibrary.lottie.render.SurfaceCanvasLocker";

    private Surface surface;
    private CanvasUnlockListener canvasCallback;
    /**
     * Off by default; a failed hardware lock sets it to false, so later locks go straight to the
     * software path.
     */
    boolean hardwareCanvasEnabled = false;

    /**
     * 设置Surface
     * @param surface Surface
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * 设置画布解锁监听器
     */
    public void setCanvasCallback(CanvasUnlockListener callback) {
        canvasCallback = callback;
    }

    /**
     * 锁定画布，准备绘制
     * @return 锁定的画布，Surface为空时返回null
     */
    public Canvas lockCanvas(Canvas canvas) {
        // The incoming canvas value is ignored and overwritten; with no surface the result is
        // null.
        if (surface != null) {
            if (!hardwareCanvasEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                canvas = surface.lockCanvas(null);
                Log.d(TAG, "lockCanvas");
            } else {
                try {
                    canvas = surface.lockHardwareCanvas();
                    Log.d(TAG, "lockHardwareCanvas");
                } catch (IllegalStateException e) {
                    // Disable further hardware canvas locking
                    hardwareCanvasEnabled = false;

                    canvas = surface.lockCanvas(null);
                    Log.d(TAG, "lockHardwareCanvas-error");
                }
            }
            return canvas;
        }
        return null;
    }

    /**
     * 解锁画布，执行绘制
     */
    public void unlockCanvas(Canvas canvas) {
        // A null canvas, as returned when no surface was set, makes unlock a no-op and skips the
        // listener.
        if (surface == null || canvas == null) {
            return;
        }
        surface.unlockCanvasAndPost(canvas);
        if (canvasCallback != null) {
            canvasCallback.onCanvasUnlocked();
        }
    }
}
