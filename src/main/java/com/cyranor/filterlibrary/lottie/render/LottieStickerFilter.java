/*
 * Draws a sticker from an external texture fed by a SurfaceTexture into this filter's framebuffer
 * with alpha blending, optionally drawing an overlay external texture underneath first. Each
 * drawFrameBuffer call latches the newest SurfaceTexture frame and clears the target to opaque
 * black. It then draws the overlay when its id is positive, then the input, and returns the
 * framebuffer texture. applyDrawState uploads the SurfaceTexture transform to u_Matrix and enables
 * blending for each pass; restoreDrawState disables it.
 */
package com.cyranor.filterlibrary.lottie.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;

import java.nio.FloatBuffer;

import com.cyranor.filterlibrary.glfilter.base.GlFilter;
import com.cyranor.filterlibrary.glfilter.utils.GlUtils;

/**
 * Lottie贴纸滤镜。
 * 贴纸纹理来自SurfaceTexture。
 */
public class LottieStickerFilter extends GlFilter {

    /**
     * Starts as all zeros and keeps the last matrix read; that value is uploaded when no
     * SurfaceTexture is set.
     */
    private float[] transformMatrix = new float[16];
    private int matrixLocation;
    SurfaceTexture surfaceTexture;

    /**
     * 是否正在绘制蒙版纹理。
     */
    boolean inOverlayPass = false;

    /**
     * 蒙版纹理id。
     */
    int overlayTextureId = -1;

    public LottieStickerFilter(Context context, SurfaceTexture surfaceTexture) {
        super(context,
                GlUtils.readAssetText(context, "shader/sticker/default_lottie_vertex.glsl"),
                GlUtils.readAssetText(context, "shader/sticker/default_lottie_fragment.glsl"));
        this.surfaceTexture = surfaceTexture;
        if (programHandle != -1) {
            matrixLocation = GLES30.glGetUniformLocation(programHandle, "u_Matrix");
        }
    }

    @Override
    public int drawFrameBuffer(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // step1: 更新纹理SurfaceTexture贴图
        try {
            // updateTexImage runs before the validity check, so frames keep being latched even
            // when the filter is disabled; failures are only printed.
            if (surfaceTexture != null) {
                surfaceTexture.updateTexImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // step2: 判断FrameBuffer是否有效
        if (textureId == -1 || frameBuffers == null || !isInitialized || !filterEnabled) {
            // In these cases the input id is returned unchanged, passing the frame through.
            return textureId;
        }
        // step3: 设置视口
        GLES30.glViewport(0, 0, frameWidth, frameHeight);

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffers[0]);
        // 设置清屏颜色
        GLES30.glClearColor(0.f, 0.f, 0.f, 1.f);
        // 使用一个位掩码来表明该函数应该清除哪一个 或哪几个缓冲
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);

        // The program is bound before pending tasks run, so uniforms they set target it.
        GLES30.glUseProgram(programHandle);

        // 执行等待中的任务
        runPendingOnDrawTasks();
        // 先绘制蒙版纹理
        if (overlayTextureId > 0) {
            // Passing false keeps the program bound for the input draw that follows; ids of 0 or
            // below, including the default -1, skip this pass.
            inOverlayPass = true;
            drawOverlay(false, overlayTextureId, vertexBuffer, textureBuffer);
            inOverlayPass = false;
        }
        // 绘制输入纹理
        drawTexture(textureId, vertexBuffer, textureBuffer);

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        return frameBufferTextures[0];
    }

    @Override
    protected void drawTexture(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // 传入顶点坐标
        vertexBuffer.position(0);
        // Reset to 0 because glVertexAttribPointer reads from the buffer's current position.
        GLES30.glVertexAttribPointer(positionHandle, coordsPerVertex, GLES30.GL_FLOAT, false, 0, vertexBuffer);
        GLES30.glEnableVertexAttribArray(positionHandle);
        // 传入纹理坐标
        textureBuffer.position(0);
        GLES30.glVertexAttribPointer(textureCoordinateHandle, 2, GLES30.GL_FLOAT, false, 0, textureBuffer);
        GLES30.glEnableVertexAttribArray(textureCoordinateHandle);
        // 激活纹理， 绑定纹理
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        // The input is bound as an external OES texture on unit 0, matching the sampler unit set
        // by glUniform1i.
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES30.glUniform1i(inputTextureHandle, 0);
        // 准备绘制
        applyDrawState();
        // 绘制
        onDrawFrame();
        // 恢复绘制状态
        restoreDrawState();

        // 禁用顶点数组
        GLES30.glDisableVertexAttribArray(positionHandle);
        GLES30.glDisableVertexAttribArray(textureCoordinateHandle);
        // 解绑纹理
        GLES30.glBindTexture(getTextureType(), 0);
        // 解绑program
        GLES30.glUseProgram(0);
    }

    /**
     * 绘制蒙版纹理。
     */
    @Override
    protected void drawOverlay(boolean clean, int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // 传入顶点坐标
        vertexBuffer.position(0);
        // Same setup as drawTexture, except that the program is unbound only when clean is true.
        GLES30.glVertexAttribPointer(positionHandle, coordsPerVertex, GLES30.GL_FLOAT, false, 0, vertexBuffer);
        GLES30.glEnableVertexAttribArray(positionHandle);
        // 传入纹理坐标
        textureBuffer.position(0);
        GLES30.glVertexAttribPointer(textureCoordinateHandle, 2, GLES30.GL_FLOAT, false, 0, textureBuffer);
        GLES30.glEnableVertexAttribArray(textureCoordinateHandle);
        // 激活纹理， 绑定纹理
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES30.glUniform1i(inputTextureHandle, 0);
        // 准备绘制
        applyDrawState();
        // 绘制
        onDrawFrame();
        // 恢复绘制状态
        restoreDrawState();

        // 禁用顶点数组
        GLES30.glDisableVertexAttribArray(positionHandle);
        GLES30.glDisableVertexAttribArray(textureCoordinateHandle);
        // 解绑纹理
        GLES30.glBindTexture(getTextureType(), 0);
        // 解绑program
        if (clean) {
            GLES30.glUseProgram(0);
        }
    }

    @Override
    public void applyDrawState() {
        super.applyDrawState();
        // 拿到SurfaceTexture对应的纹理矩阵
        if (surfaceTexture != null) {
            surfaceTexture.getTransformMatrix(transformMatrix);
        }
        GLES30.glUniformMatrix4fv(matrixLocation, 1, false, transformMatrix, 0);
        // 设置混合特效
        GLES30.glEnable(GLES30.GL_BLEND);
        // Alpha blending for both color and alpha lets the overlay and the sticker composite over
        // the cleared target.
        GLES30.glBlendFuncSeparate(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA, GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void restoreDrawState() {
        super.restoreDrawState();
        // Turned off after each pass so later drawing does not inherit blending.
        GLES30.glDisable(GLES30.GL_BLEND);
    }

    @Override
    public void release() {
        super.release();
        // Only the reference is dropped; the SurfaceTexture itself is not released here.
        surfaceTexture = null;
    }

    /**
     * 设置蒙版纹理id
     * @param textureId 蒙版纹理id
     */
    public void setOverlayTextureId(int textureId) {
        // Takes effect on the next drawFrameBuffer; an id of 0 or below turns the overlay pass
        // off.
        overlayTextureId = textureId;
    }
}
