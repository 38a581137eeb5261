/*
 * Adds a read-back step to BaseFilterRender: after the superclass's readPixels, the current
 * framebuffer is copied with glReadPixels into a reusable buffer and handed to the subclass.
 * Subclasses choose the buffer type in createBuffer and consume the pixels in onPixelsRead.
 */
package com.cyranor.filterlibrary.edit.util;

import android.opengl.GLES30;

import com.cyranor.filterlibrary.edit.pipeline.BaseFilterRender;

import java.nio.Buffer;

/**
 * OpenGL像素缓冲区的取回，需要读取OpenGL缓冲区的需要集成这个抽象类
 */
public abstract class PixelReader<T extends Buffer> extends BaseFilterRender {
    // 像素缓冲区
    // Pixel buffer
    protected T pixelBuffer;

    @Override
    protected void readPixels() {
        super.readPixels();
        // 尺寸发生变化，重新创建缓冲区
        if (pixelBuffer == null || sizeChanged) {
            // RGBA with unsigned bytes takes 4 bytes per pixel, so createBuffer must return at
            // least width*height*4 bytes, for example 3,686,400 for 720x1280.
            pixelBuffer = createBuffer(getWidth(), getHeight());
        }
        // 读取像素到缓冲区
        GLES30.glReadPixels(0, 0, getWidth(), getHeight(),
                GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, pixelBuffer);
        // 调用数据回调
        onPixelsRead(pixelBuffer);
    }

    @Override
    public void release() {
        super.release();

        // 释放缓冲区
        // Release buffer
        if (pixelBuffer != null) {
            // With the reference cleared, a later readPixels creates a fresh buffer.
            pixelBuffer.clear();
            pixelBuffer = null;
        }
    }

    /**
     * 创建缓冲区
     * Create buffer
     */
    public abstract T createBuffer(int width, int height);

    /**
     * 取回数据
     * @param buffer    对应类型的缓冲区
     */
    public abstract void onPixelsRead(T buffer);
}
