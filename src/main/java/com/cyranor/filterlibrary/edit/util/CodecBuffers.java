/*
 * Fetches a MediaCodec input or output ByteBuffer by index, using the per-index accessor from
 * Lollipop (API 21) onward and indexing the whole buffer array below that.
 */
package com.cyranor.filterlibrary.edit.util;

import android.media.MediaCodec;
import android.os.Build;

import java.nio.ByteBuffer;

/**
 * 用于演解码操作的辅助类
 */
public class CodecBuffers {

    // 不同运行时的SDK版本
    // Define codec buffer SDK levels
    private static int[] SDK_LEVELS = {
        Build.VERSION_CODES.LOLLIPOP,
        Build.VERSION_CODES.KITKAT
    };

    public static ByteBuffer getInputBuffer(MediaCodec codec, int index) {
        ByteBuffer buffer;
        // The index should come from the codec's dequeue call for the same direction, since the
        // older path indexes the array directly.
        if (Build.VERSION.SDK_INT >= SDK_LEVELS[0]) {
            buffer = codec.getInputBuffer(index);
        } else {
            buffer = codec.getInputBuffers()[index];
        }
        return buffer;
    }

    public static ByteBuffer getOutputBuffer(MediaCodec codec, int index) {
        ByteBuffer buffer;
        if (Build.VERSION.SDK_INT >= SDK_LEVELS[0]) {
            buffer = codec.getOutputBuffer(index);
        } else {
            buffer = codec.getOutputBuffers()[index];
        }
        return buffer;
    }
}
