/*
 * Single-method callback that reports progress as a float named percent.
 */
package com.cyranor.filterlibrary.callback;

public interface ProgressCallback {

    void onProgress(float percent);
}
