/*
 * Applies the same pan and pinch-zoom handling as the image viewer to a video view, sized by the
 * superclass's videoWidth and videoHeight. setVideoDrawable sets the superclass flag ready, and
 * when the video size becomes known onVideoSizeChanged2 calls initMatrix, which builds the cover
 * matrix once and clears the flag. Touches are handled only after isPrepared reports true.
 * getVideoBounds converts the matrix into the visible part of the frame as a 0–1 rectangle whose y
 * axis runs bottom-up.
 */
package com.cyranor.filterlibrary.edit.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;

public class ScaleMoveVideoViewer extends AppCompatVideoView implements View.OnTouchListener {
    // 一些矩阵变换
    private Matrix baseMatrix = new Matrix();
    /**
     * Cover scale from initMatrix; zoomAt rolls back any step below it.
     */
    private float fitScale;
    /**
     * Working matrix changed by panning and zooming and passed to setImageMatrix.
     */
    private Matrix drawMatrix = new Matrix();
    /**
     * Last accepted matrix, restored when a zoom step goes below fitScale.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Scratch buffer for Matrix.getValues, shared by getScale and getVideoBounds.
     */
    private float[] matrixValues = new float[9];
    // 图片变换矩阵
    Matrix displayMatrix = new Matrix();
    // 是否选中
    private boolean selected = false;
    // 两个手指放下的时候两指间的中心点
    private float centerX;
    private float centerY;
    // 上一次两指间中心的 x 和 y 坐标
    private float lastCenterX;
    private float lastCenterY;
    /**
     * Press and release positions compared to detect a tap of 10 pixels or less.
     */
    private float downX, downY, upX, upY;
    // 两指间距
    private float lastSpan = 0;
    // 脏标记
    private boolean pendingReset = false;
    // 图片是否可移动，缩放
    private boolean movable = false;
    // 是否可点击松手时是否可点击
    private boolean clickable = true;
    /**
     * Pointer count from the previous event; a change re-seeds the last centroid to avoid a pan
     * jump.
     */
    private int pointerCount;

    public ScaleMoveVideoViewer(Context context) {
        this(context, null);
    }

    public ScaleMoveVideoViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetState();
    }

    /**
     * 对画面缩放
     * @param scale   缩放比例
     * @param centerX 两指间的中心点
     * @param centerY 两指间的中心点
     */
    private void zoomAt(float scale, float centerX, float centerY) {
        float currentScale = getScale();
        // Same range rule as the image viewer: a step is applied if it pulls an out-of-range scale
        // back toward 0.2–4, or if the resulting scale lies between 0.2 and 4.
        if ((currentScale > 4f && scale < 1f) || (currentScale < 0.2f && scale > 1f) ||
                (currentScale * scale < 4f && currentScale * scale > 0.2f)) {
            // Scaling about the pinch midpoint keeps the point under the fingers in place.
            drawMatrix.postScale(scale, scale, centerX, centerY);
        }
        // 缩放不能小于适应大小
        if (getScale() < fitScale) {
            // Restores the last accepted matrix, undoing the whole step.
            drawMatrix.set(savedMatrix);
        }
        // 缩放画面，需要使画面保持居中
        ImageMatrixHelper.centerInView(
                videoWidth, videoHeight,
                drawMatrix, getWidth(), getHeight());
        // Apply, mirror into displayMatrix for getVideoBounds, and keep as the rollback baseline.
        setImageMatrix(drawMatrix);
        syncDisplayMatrix();
        savedMatrix.set(drawMatrix);
    }

    /**
     * Only while movable does this view receive its own touches.
     */
    public void setMovable(boolean movable) {
        this.movable = movable;
        if (this.movable) {
            setOnTouchListener(this);
        } else {
            setOnTouchListener(null);
        }
    }

    @Override
    public void setVideoDrawable(@Nullable String drawablePath) {
        // 新设置视频需要重新布局
        // 因为 initMatrix 只有在 ready 为 true 的情况，才会重新布局，需要在更换视频时置 true
        ready = true;
        super.setVideoDrawable(drawablePath);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Until the video is prepared the event is left unhandled.
        if (!isPrepared()) {
            return false;
        }
        // event.getX 是 event.getRawX - view.getLeft();
        centerX = 0;
        centerY = 0;
        // Panning follows the centroid of all pointers.
        final int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            centerX += event.getX(i); // 一个中心的计算方法，x的累加除pointer点的个数
            centerY += event.getY(i);
        }
        centerX /= count;
        centerY /= count;
        if (count != pointerCount) {
            // 下一次按下和最后已按下的手指就不一样，就不能做 平移了
            lastCenterX = centerX;
            lastCenterY = centerY;
            pointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                clickable = true;
                lastSpan = 0; // 单指的时候，两指间距为0
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger rules out a tap for this gesture.
                clickable = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans by the centroid's movement, dropping each axis's move unless the frame is
                // larger than the view there and still covers it afterwards.
                ImageMatrixHelper.translateWithinBounds(
                        videoWidth, videoHeight,
                        drawMatrix, centerX - lastCenterX, centerY - lastCenterY,
                        getWidth(), getHeight());
                setImageMatrix(drawMatrix);
                syncDisplayMatrix();
                lastCenterX = centerX;
                lastCenterY = centerY;
                // 处理多点触控
                if (event.getPointerCount() == 2) {
                    float cX = (event.getX(0) + event.getX(1)) / 2;
                    float cY = (event.getY(0) + event.getY(1)) / 2;
                    float x1 = event.getX(0) - event.getX(1);
                    float y1 = event.getY(0) - event.getY(1);
                    float span = (float) Math.sqrt(x1 * x1 + y1 * y1);
                    // The first two-finger move only records the span.
                    if (lastSpan == 0) {
                        lastSpan = span;
                        break;
                    }
                    // Span changes under 10 pixels count as jitter and only move the reference
                    // span.
                    if (Math.abs(span - lastSpan) < 10) {
                        lastSpan = span;
                        break;
                    }
                    // Step is the ratio of spans, e.g. 200 to 240 pixels apart gives 1.2.
                    float scale = span / lastSpan;
                    lastSpan = span;
                    zoomAt(scale, cX, cY);
                }
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                // Cleared so the next gesture re-seeds the last centroid.
                pointerCount = 0;
                // A release within 10 pixels of the press on both axes counts as a tap.
                if (Math.abs(upX - downX) <= 10 && Math.abs(downY - upY) <= 10) {
                    // 可点击
                    if (clickable) {
                        try {
                            // onTouch consumes every event, so the click listener is read from
                            // View's private listener info by reflection and called directly; any
                            // exception is printed and the tap dropped.
                            Field mListenerInfo = View.class.getDeclaredField("mListenerInfo");
                            mListenerInfo.setAccessible(true);
                            Object helper = mListenerInfo.get(v);

                            Field mOnClickListener = helper.getClass().getDeclaredField("mOnClickListener");
                            mOnClickListener.setAccessible(true);

                            Object obj = mOnClickListener.get(helper);
                            if (obj != null && obj instanceof View.OnClickListener) {
                                ((OnClickListener) obj).onClick(v); // 手动调用重写的点击事件，对子view得到的点击消息进行拦截
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onVideoSizeChanged2() {
        // Runs once the video's size is known; initMatrix does nothing unless ready is set.
        super.onVideoSizeChanged2();
        initMatrix();
    }


    /**
     * Centers the frame and scales it about the view center by the larger of the width and height
     * ratios so it covers the view, then clears ready so this runs once per new video.
     */
    public void initMatrix() {
        if (ready) {
            baseMatrix.reset(); // 矩阵重置
            drawMatrix.set(baseMatrix);
            ready = false;
            int dW = videoWidth;
            int dH = videoHeight;
            int vW = getWidth();
            int vH = getHeight();
            // A 1920x1080 video in a 1080x1080 view gets max(0.5625, 1.0) = 1.0, leaving 840
            // pixels of width off-screen.
            float scale = Math.max(vW * 1f / dW, vH * 1f / dH);// 填充满view
            fitScale = scale;
            drawMatrix.postTranslate(vW / 2 - dW / 2, vH / 2 - dH / 2);
            drawMatrix.postScale(scale, scale, vW / 2, vH / 2);
            setImageMatrix(drawMatrix);
            savedMatrix.set(drawMatrix);
            syncDisplayMatrix();
        }
    }

    /**
     * Current zoom as the smaller of the two scale factors, which stay equal here.
     */
    private float getScale() {
        drawMatrix.getValues(matrixValues);
        return Math.min(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSCALE_Y]);
    }

    /**
     * displayMatrix is the copy that getVideoBounds reads.
     */
    private void syncDisplayMatrix() {
        displayMatrix.set(drawMatrix);
    }

    /**
     * Returns null before the video is prepared.
     */
    public RectF getVideoBounds() {
        if (!isPrepared()) {
            return null;
        }
        // Builds the matrix first if it has not been built for the current video.
        initMatrix();
        displayMatrix.getValues(matrixValues);
        RectF rectF = new RectF();
        // View origin and size mapped back into video pixels: x = -transX / scaleX and w =
        // viewWidth / scaleX.
        int x = (int) ((int) (0 - matrixValues[Matrix.MTRANS_X]) / matrixValues[Matrix.MSCALE_X]);
        int y = (int) ((int) (0 - matrixValues[Matrix.MTRANS_Y]) / matrixValues[Matrix.MSCALE_Y]);
        int w = (int) (getWidth() / matrixValues[Matrix.MSCALE_X]);
        int h = (int) (getHeight() / matrixValues[Matrix.MSCALE_Y]);
        // Falls back to the whole frame, (0, 0) to (1, 1).
        if (w <= 0 || h <= 0 || x < 0 || y < 0) { // 加个判断，否则会崩
            rectF.set(0, 0, 1, 1);
        } else {
            float x0 = ((float) x) / videoWidth;
            float y0 = ((float) y) / videoHeight;
            float x1 = x0 + ((float) w) / videoWidth;
            float y1 = y0 + ((float) h) / videoHeight;
            // y is flipped so the rectangle runs bottom-up. For a 1920x1080 video in a 1080x1080
            // view at scale 1 and translation -420, x is 420 and w is 1080, giving left 0.219,
            // right 0.781, and top 0, bottom 1.
            rectF.set(x0, 1 - y1, x1, 1 - y0);
        }
        return rectF;
    }

    public void setImageSelected(boolean selected) {
        this.selected = selected;
    }

    public void resetState() {
        this.pendingReset = false;
    }

    public void release2() {

    }
}
