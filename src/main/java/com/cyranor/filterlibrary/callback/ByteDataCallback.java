/*
 * Callback that receives byte data one chunk at a time and then an end signal.
 */
package com.cyranor.filterlibrary.callback;

public interface ByteDataCallback {

    // 数据帧
    void onData(byte[] bytes);

    // 结束
    void onFinish();
}
