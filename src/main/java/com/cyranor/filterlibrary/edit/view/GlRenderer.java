package com.cyranor.filterlibrary.edit.view;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL渲染类
 */
public interface GlRenderer {

    /**
     * 视图创建
     *
     * @param gl10   gl
     * @param config egl
     */
    void onSurfaceCreated(GL10 gl10, EGLConfig config);

    /**
     * 视图尺寸变化
     *
     * @param gl10   gl
     * @param width  width
     * @param height height
     */
    void onSurfaceChanged(GL10 gl10, int width, int height);

    /**
     * 绘制
     *
     * @param gl10 gl
     */
    void onDrawFrame(GL10 gl10);

    /**
     * 释放
     */
    void onRelease();

}
