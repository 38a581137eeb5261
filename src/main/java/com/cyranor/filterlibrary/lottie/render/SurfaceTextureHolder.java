/*
 * Creates an external OES GL texture, a SurfaceTexture bound to it with a width by height buffer
 * size, and a Surface on top. Content posted to the Surface can then be latched into the texture
 * with updateTexImage, as LottieStickerFilter does. The constructor issues GL calls, so it needs a
 * current GL context on the calling thread, and release tears down all three objects.
 */
package com.cyranor.filterlibrary.lottie.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.view.Surface;

/**
 * SurfaceTexture纹理持有者，用于建立SurfaceTexture与OpenGL ES纹理的联系。
 */
public class SurfaceTextureHolder {
    /**
     * SurfaceTexture纹理
     */
    int textureId = -1;
    private Surface surface;
    private SurfaceTexture surfaceTexture;

    /**
     * Linear filtering and edge clamping are set while the texture is bound, before the
     * SurfaceTexture is created on it.
     */
    public SurfaceTextureHolder(int width, int height) {
        int[] texture = new int[1];
        // step1: 生成纹理
        GLES30.glGenTextures(1, texture, 0);

        // step2: 绑定纹理
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        // 设置纹理采样方式，线性采样(缩小)
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        // 设置纹理采样方式，线性采样(放大)
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        // 设置纹理边缘环绕方式(S轴方向)
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        // 设置纹理边缘环绕方式(T轴方向)
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        // 保存生成的纹理id
        textureId = texture[0];
        // 根据纹理id创建对应的SurfaceTexture
        surfaceTexture = new SurfaceTexture(textureId);
        // 设置SurfaceTexture的缓冲大小
        surfaceTexture.setDefaultBufferSize(width, height);
        surface = new Surface(surfaceTexture);
    }

    /**
     * 获取Surface
     */
    public Surface getSurface() {
        return surface;
    }

    /**
     * 获取纹理Id
     */
    public int getTextureId() {
        return textureId;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * 释放SurfaceTextureHolder的资源
     */
    public void release() {
        if (textureId != 0) {
            GLES30.glDeleteTextures(1, new int[]{ textureId }, 0);
            // Zeroing the id makes a second release skip the delete; the Surface and
            // SurfaceTexture fields are nulled for the same reason.
            textureId = 0;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
