package com.cyranor.filterlibrary.edit.view;

import android.graphics.Matrix;
import android.graphics.RectF;

public class ImageMatrixHelper {
    /**
     * 将图片视图使位于中心
     * @param dW          图片宽度
     * @param dH          图片高度
     * @param matrix      矩阵
     * @param vW          容器视图宽度
     * @param vH          容器视图高度
     */
    public static void centerInView(int dW, int dH, Matrix matrix, int vW, int vH) {
        // On each axis, an image smaller than the view is centred. A larger one is shifted only to
        // close a gap at an edge. For example, a mapped width of 300 at left 0 in a 400 px view
        // moves by 50.
        RectF rect = new RectF(0, 0, dW, dH);
        matrix.mapRect(rect);
        float width = rect.width();
        float height = rect.height();
        float deltaX = 0, deltaY = 0;
        if (height <= vH) {
            deltaY = (vH / 2) - (height / 2) - rect.top;
        }
        if (width <= vW) {
            deltaX = (vW / 2) - (width / 2) - rect.left;
        }
        if (width > vW && rect.left > 0) {
            deltaX = -rect.left;
        }
        if (width > vW && rect.right < vW) {
            deltaX = vW - rect.right;
        }
        if (height > vH && rect.top > 0) {
            deltaY = -rect.top;
        }
        if (height > vH && rect.bottom < vH) {
            deltaY = vH - rect.bottom;
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 平移图片时，需要使图片保持在容器视图中
     * @param dW          图片宽度
     * @param dH          图片高度
     * @param matrix      矩阵
     * @param x           移动的x坐标大小
     * @param y           移动的y坐标大小
     * @param vW          容器视图宽度
     * @param vH          容器视图高度
     */
    public static void translateWithinBounds(int dW, int dH, Matrix matrix, float x, float y, int vW, int vH) {
        // Each axis moves only if the image is larger than the view on that axis and both edges
        // stay past the view's edges after the move. Otherwise that axis does not move at all; the
        // move is not clamped.
        RectF rect = new RectF(0, 0, dW, dH);
        matrix.mapRect(rect);
        float width = rect.width();
        float height = rect.height();
        if (width > vW && rect.left + x <= 0 && rect.right + x >= vW) {
            matrix.postTranslate(x, 0);
        }
        if (height > vH && rect.top + y <= 0 && rect.bottom + y >= vH) {
            matrix.postTranslate(0, y);
        }
    }
}
