/*
 * Shows an image through a matrix so the user can pan and pinch-zoom it, and saves the visible
 * part as a JPEG. After each new drawable, the first draw builds a matrix that centers the image
 * and scales it to cover the view, and that cover scale becomes the minimum zoom. When the view is
 * movable it handles its own touches: the finger centroid pans the image within bounds, a change
 * in two-finger span zooms it, and a short tap calls the click listener. Each change goes to
 * drawMatrix, is applied to the view and is copied to displayMatrix, which getPhotoPath reads to
 * find the visible bitmap region.
 */
package com.cyranor.filterlibrary.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.cyranor.utilslibrary.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class ScaleMoveImageViewer extends AppCompatImageView implements View.OnTouchListener {
    // 是否需要重新布局
    boolean needsInit = true;
    // 一些矩阵变换
    private Matrix baseMatrix = new Matrix();
    /**
     * Cover scale computed by initImageMatrix; zoomAt rolls back any step that would take the zoom
     * below it.
     */
    private float fitScale;
    /**
     * Working matrix that panning and zooming modify before it is pushed to the view with
     * setImageMatrix.
     */
    private Matrix drawMatrix = new Matrix();
    /**
     * Last accepted matrix: zoomAt restores it when a step goes below fitScale and stores each
     * accepted result in it.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Scratch buffer for Matrix.getValues, shared by getScale and getPhotoPath.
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
     * Press and release positions of the first pointer, compared to detect a tap that moves 10
     * pixels or less.
     */
    private float downX, downY, upX, upY;
    // 两指间距
    private float lastSpan = 0;
    /**
     * Holds a crop only while getPhotoPath saves it; it is set back to null after each save.
     */
    Bitmap croppedBitmap;
    // 脏标记
    private boolean pendingReset = false;
    // 图片是否可移动，缩放
    private boolean movable = false;
    // 是否可点击松手时是否可点击
    private boolean clickable = true;
    /**
     * Pointer count from the previous event; a change re-seeds the last centroid so that adding or
     * lifting a finger does not cause a pan jump.
     */
    private int pointerCount;

    public ScaleMoveImageViewer(Context context) {
        this(context, null);
    }

    public ScaleMoveImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the view draw with whatever matrix is passed to setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
        resetState();
    }

    /**
     * 对图片缩放
     * @param scale   缩放比例
     * @param centerX 两指间的中心点
     * @param centerY 两指间的中心点
     */
    private void zoomAt(float scale, float centerX, float centerY) {
        float currentScale = getScale();
        // A step is applied if it pulls an out-of-range scale back toward 0.2–4, or if the resulting
        // scale lies strictly between 0.2 and 4. For example, a current scale of 5 with a step of
        // 0.9 is applied.
        if ((currentScale > 4f && scale < 1f) || (currentScale < 0.2f && scale > 1f) ||
                (currentScale * scale < 4f && currentScale * scale > 0.2f)) {
            // Scaling about the pinch midpoint keeps the point under the fingers in place.
            drawMatrix.postScale(scale, scale, centerX, centerY);
        }
        // 缩放不能小于适应大小
        if (getScale() < fitScale) {
            // The whole step is undone. For example, with fitScale 1.5 and a zoom of 1.6, a step
            // of 0.9 gives 1.44, which passes the range check but is rolled back here.
            drawMatrix.set(savedMatrix);
        }
        // 缩放图片，需要使图片保持居中
        ImageMatrixHelper.centerInView(
                getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight(),
                drawMatrix, getWidth(), getHeight());
        // Apply to the view, mirror into displayMatrix for cropping, then keep as the baseline for
        // the next rollback.
        setImageMatrix(drawMatrix);
        syncDisplayMatrix();
        savedMatrix.set(drawMatrix);
    }

    /**
     * Only while movable does this view listen to its own touches; otherwise no pan, zoom or tap
     * handling happens here.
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
    public void setImageDrawable(@Nullable Drawable drawable) {
        // 新设置图片需要重新布局
        // 因为 initImageMatrix 只有在 needsInit 为 true 的情况，才会重新布局，需要在更换图片时置 true
        needsInit = true;
        super.setImageDrawable(drawable);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable there is nothing to map, so the event is left unhandled.
        if (getDrawable() == null) {
            return false;
        }
        // event.getX 是 event.getRawX - view.getLeft();
        centerX = 0;
        centerY = 0;
        // Panning follows the centroid of all pointers, so a one-finger drag and a two-finger move
        // are handled the same way.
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
                // A second finger rules out a tap for the rest of this gesture.
                clickable = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Pan by the centroid's movement since the last event; on each axis the move is
                // dropped unless the image is larger than the view there and still covers it after
                // the move.
                ImageMatrixHelper.translateWithinBounds(
                        getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight(),
                        drawMatrix, centerX - lastCenterX, centerY - lastCenterY,
                        getWidth(), getHeight());
                setImageMatrix(drawMatrix);
                syncDisplayMatrix();
                // Stored after panning so the next move is measured from here.
                lastCenterX = centerX;
                lastCenterY = centerY;
                // 处理多点触控
                if (event.getPointerCount() == 2) {
                    float cX = (event.getX(0) + event.getX(1)) / 2;
                    float cY = (event.getY(0) + event.getY(1)) / 2;
                    float x1 = event.getX(0) - event.getX(1);
                    float y1 = event.getY(0) - event.getY(1);
                    float span = (float) Math.sqrt(x1 * x1 + y1 * y1);
                    // The first two-finger move only records the span, since there is no earlier
                    // span to divide by.
                    if (lastSpan == 0) {
                        lastSpan = span;
                        break;
                    }
                    // Span changes under 10 pixels are treated as jitter: no zoom, only the
                    // reference span moves.
                    if (Math.abs(span - lastSpan) < 10) {
                        lastSpan = span;
                        break;
                    }
                    // The step is the ratio of spans; fingers moving from 200 to 240 pixels apart
                    // give a step of 1.2 about their midpoint.
                    float scale = span / lastSpan;
                    lastSpan = span;
                    zoomAt(scale, cX, cY);
                }
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                // Cleared so the next gesture's first event re-seeds the last centroid.
                pointerCount = 0;
                // A release within 10 pixels of the press on both axes counts as a tap.
                if (Math.abs(upX - downX) <= 10 && Math.abs(downY - upY) <= 10) {
                    // 可点击
                    if (clickable) {
                        try {
                            // Because onTouch consumes every event, the normal click path never
                            // runs, so the click listener is read from View's private listener
                            // info by reflection and called directly. Any exception, including a
                            // missing field or null listener info, is printed and the tap is
                            // dropped.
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
        // Every event is consumed while a drawable is set.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Skipping here also keeps initImageMatrix from reading a null drawable.
        if (getDrawable() == null) {
            return;
        }
        try {
            // Laying out the matrix at draw time means the view already has its measured width and
            // height.
            initImageMatrix();
            super.onDraw(canvas);
        } catch (RuntimeException e) {
        }
    }

    /**
     * Centers the image, then scales it about the view center by the larger of the width and
     * height ratios, so the image covers the view and the excess falls outside. A 1000x500 image
     * in a 500x500 view gets max(0.5, 1.0) = 1.0, leaving 500 pixels of width off-screen. Does
     * nothing unless needsInit is set.
     */
    public void initImageMatrix() {
        if (!needsInit) {
            return;
        }
        baseMatrix.reset(); // 矩阵重置
        drawMatrix.set(baseMatrix);
        // post 一次才重置，因为 OnDraw 可能被多次调用
        needsInit = false;
        Drawable drawable = getDrawable();
        int dW = drawable.getIntrinsicWidth();
        int dH = drawable.getIntrinsicHeight();
        int vW = getWidth();
        int vH = getHeight();
        float scale = Math.max(vW * 1f / dW, vH * 1f / dH);// 填充满view
        fitScale = scale;
        // Integer division here means odd sizes are centered to the nearest whole pixel.
        drawMatrix.postTranslate(vW / 2 - dW / 2, vH / 2 - dH / 2);
        drawMatrix.postScale(scale, scale, vW / 2, vH / 2);
        setImageMatrix(drawMatrix);
        // Baseline for zoomAt's rollback.
        savedMatrix.set(drawMatrix);
        syncDisplayMatrix();
    }

    /**
     * Current zoom from drawMatrix, taking the smaller of the x and y factors; every scale applied
     * in this class uses equal factors for both.
     */
    private float getScale() {
        drawMatrix.getValues(matrixValues);
        return Math.min(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSCALE_Y]);
    }

    /**
     * displayMatrix is the copy that getPhotoPath reads.
     */
    private void syncDisplayMatrix() {
        displayMatrix.set(drawMatrix);
    }

    /**
     * 与 initImageMatrix 相同，但通过 post 设置图片矩阵
     */
    public void initImageMatrixPosted() {
        if (!needsInit) {
            return;
        }
        baseMatrix.reset(); // 矩阵重置
        drawMatrix.set(baseMatrix);
        needsInit = false;
        Drawable drawable = getDrawable();
        int dW = drawable.getIntrinsicWidth();
        int dH = drawable.getIntrinsicHeight();
        int vW = getWidth();
        int vH = getHeight();
        float scale = Math.max(vW * 1f / dW, vH * 1f / dH);// 填充满view
        fitScale = scale;
        drawMatrix.postTranslate(vW / 2 - dW / 2, vH / 2 - dH / 2);
        drawMatrix.postScale(scale, scale, vW / 2, vH / 2);
        // The matrix fields are updated right away and only applying them to the view is queued,
        // so getPhotoPath can read displayMatrix straight after this call.
        post(new Runnable() {
            @Override
            public void run() {
                setImageMatrix(drawMatrix);
            }
        });
        savedMatrix.set(drawMatrix);
        syncDisplayMatrix();
    }

    /**
     * 裁剪图片并保存
     * @return 保存的文件路径
     */
    public String getPhotoPath() {
        if (getDrawable() == null) {
            return null;
        }
        // Builds the matrix if no draw has happened since the last drawable change; otherwise it
        // does nothing.
        initImageMatrixPosted();
        // Map the view's top-left corner and size back into bitmap pixels: x = -transX / scaleX
        // and w = viewWidth / scaleX. With scale 2 and translation -300, x is 150, and a 1080-wide
        // view gives w = 540.
        displayMatrix.getValues(matrixValues);
        // The drawable must be a BitmapDrawable, or this cast throws.
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();

        int x = (int) ((int) (0 - matrixValues[Matrix.MTRANS_X]) / matrixValues[Matrix.MSCALE_X]);
        int y = (int) ((int) (0 - matrixValues[Matrix.MTRANS_Y]) / matrixValues[Matrix.MSCALE_Y]);
        int w = (int) (getWidth() / matrixValues[Matrix.MSCALE_X]);
        int h = (int) (getHeight() / matrixValues[Matrix.MSCALE_Y]);
        // If the region has no size or starts left of or above the bitmap, a crop of the whole
        // bitmap is saved instead.
        if (w <= 0 || h <= 0 || x < 0 || y < 0) { // 加个判断，否则会崩
            if (null != croppedBitmap && !croppedBitmap.isRecycled()) {
                croppedBitmap.recycle();
            }
            if (null != bitmap) {
                croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
            }
            String path = FileUtils.getFilePath(getContext(), ".jpg");

            saveBitmap(croppedBitmap, path);
            // saveBitmap has already recycled the crop unless it is the displayed bitmap.
            croppedBitmap = null;

            return path;
        }
        if (null != croppedBitmap && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
        }
        if (null != bitmap && !bitmap.isRecycled()) {
            // Width and height are clipped at the bitmap's right and bottom edges. A region
            // covering the whole bitmap can make createBitmap return the displayed bitmap itself,
            // which is why saveBitmap checks before recycling.
            croppedBitmap = Bitmap.createBitmap(bitmap,
                    x,
                    y,
                    x + w > bitmap.getWidth() ? bitmap.getWidth() - x : w,
                    y + h > bitmap.getHeight() ? bitmap.getHeight() - y : h);
            String path = FileUtils.getFilePath(getContext(), ".jpg");
            saveBitmap(croppedBitmap, path);
            croppedBitmap = null;
            return path;
        }
        // An empty string, unlike null, means a drawable was set but its bitmap was null or
        // recycled.
        return "";
    }

    /**
     * Any existing file is replaced, and the JPEG is written at quality 100. The bitmap is
     * recycled in every case, including when writing fails, unless the view still displays it.
     */
    private void saveBitmap(Bitmap bitmap, String path) {
        // A null bitmap writes nothing and leaves any existing file in place.
        if (null == bitmap) return;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != bitmap && !(getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) getDrawable()).getBitmap() == bitmap)) {
                bitmap.recycle();
            }
        }
    }

    public void setImageSelected(boolean selected) {
        this.selected = selected;
    }

    public void resetState() {
        this.pendingReset = false;
    }

    /**
     * Frees a crop still held in croppedBitmap, if any.
     */
    public void recycleBitmap() {
        if (null != croppedBitmap && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
        }
    }

    /**
     * 释放资源
     */
    public void clearPhoto() {
        // Clearing the drawable through setImageDrawable also sets needsInit for the next image.
        recycleBitmap();
        setImageDrawable(null);
    }
}
