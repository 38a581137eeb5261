/*
 * Callback that SurfaceCanvasLocker.unlockCanvas calls after posting a canvas to its Surface.
 */
package com.cyranor.filterlibrary.lottie.render;

/**
 * 画布解锁监听器
 */
public interface CanvasUnlockListener {
    void onCanvasUnlocked();
}
