/*
 * Callback that delivers one frame's data in a ByteBuffer together with its width and height.
 */
package com.cyranor.filterlibrary.callback;

import java.nio.ByteBuffer;

public interface FrameDataCallback {

    // 数据帧
    void onFrame(ByteBuffer buffer, int width, int height);
}
