/*
 * Creates an external OES texture with a SurfaceTexture on it and serves as the TranscodeCallback
 * that OutputSurface works with. The texture is made in the constructor, so an instance must be
 * created with a current GL context. onFrameUpdate copies the SurfaceTexture's transform matrix
 * for each frame, while size and crop notices are ignored.
 */
package com.cyranor.filterlibrary.glfilter.mv.playback;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;

import com.cyranor.filterlibrary.edit.transcode.TranscodeCallback;

import javax.microedition.khronos.opengles.GL10;

/**
 * 初始化纹理资源和Surface
 */
public class TextureSource implements TranscodeCallback {
    private SurfaceTexture surfaceTexture;
    /**
     * A 4x4 matrix in OpenGL column-major layout, as SurfaceTexture.getTransformMatrix fills it.
     */
    private float[] transformMatrix = new float[16];

    int textureId = 0;

    public TextureSource() {
        createTexture();
    }

    /**
     * 更新变换矩阵
     * @param ptsUsec
     * @param spsUsec
     */
    @Override
    public void onFrameUpdate(long ptsUsec, long spsUsec) {
        surfaceTexture.getTransformMatrix(transformMatrix);
    }

    /**
     * 获取SurfaceTexture
     * @return
     */
    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    @Override
    public void onSizeChanged(int width, int height, int degree) {

    }

    @Override
    public void onCropChanged(RectF data) {

    }

    /**
     * 创建纹理
     */
    protected void createTexture() {
        // 0 means no texture yet. glGenTextures never returns 0, so a nonzero id is always a real
        // texture and is deleted before a new one is made.
        if (textureId != 0) {
            GLES30.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }

        int[] outputs = new int[1];
        GLES30.glGenTextures(1, outputs, 0);
        // Uses linear filtering and edge clamping, which are settings an external OES texture
        // accepts.
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, outputs[0]);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        textureId = outputs[0];

        // The old SurfaceTexture is tied to the deleted texture, so it is released and a new one
        // wraps the new id.
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        surfaceTexture = new SurfaceTexture(textureId);
    }

}
