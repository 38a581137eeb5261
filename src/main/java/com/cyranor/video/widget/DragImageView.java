/*
 * Draws editable four-corner stickers from a MagicNodeList over or under the view's image, and
 * lets touch gestures move, scale, rotate, fade or reshape the selected one. addSticker turns a
 * node's normalized rectangle into screen vertices and starts a Glide bitmap load. onDraw sorts
 * the nodes so the selected one comes last, and drawSticker maps each through its transform and
 * draws it as a bitmap mesh with an id label. onTouch selects only a sticker of selectedGroup
 * under the finger, then applies move deltas according to touchMode. Node-list access locks on
 * DragImageView.class, and the static tempMatrix and tempPoints buffers are shared by every
 * instance.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.cyranor.filterlibrary.glfilter.utils.GeometryUtils;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeGroup;
import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeList;
import com.cyranor.video.edit.MagicPhotoToolFragment;

import java.util.Collections;
import java.util.Comparator;

public class DragImageView extends AppCompatImageView implements View.OnTouchListener {




    /**
     * Chooses what an ACTION_MOVE does to the selected sticker: vertical drag drives every mode
     * except MOVE, and DRAG_POINT shifts the single corner at dragPointIndex.
     */
    public enum StickerTouchMode {
        MOVE,
        SCALE_XY,
        SCALE_X,
        SCALE_Y,
        ROTATE,
        ALPHA,
        DRAG_POINT
    }




    /**
     * When null, addSticker does nothing, onDraw draws only the image and onTouch returns false so
     * events pass through.
     */
    MagicNodeList keyFrame;

    /**
     * Its left value is compared with each NodeTransform.nodeId; touch selection and full alpha
     * both require a match.
     */
    MagicNodeGroup.MagicNode selectedGroup;

    int textHeight = 0;
    int textWidth = 0;
    int handleSize = 0;
    /**
     * lastX/lastY hold the previous event position so each move applies only the delta since the
     * last event.
     */
    float lastX, lastY, downX, downY, touchX, touchY;

    SelectedComparator comparator = new SelectedComparator();
    Paint meshPaint = new Paint();
    Paint textPaint = new Paint();

    /**
     * Target of all gestures; onDraw draws it last so it is on top, and its label is painted red.
     */
    MagicNodeList.NodeTransform selectedSticker = null;

    private StickerTouchMode touchMode = StickerTouchMode.MOVE;


    /**
     * Corner index 0..3 into the vertex array, so its x is at index*2 and its y at index*2+1.
     */
    int dragPointIndex = 0;

    public DragImageView(Context context) {
        super(context);
        initView();
    }

    public DragImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DragImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The width and height of the sample label "nID=9" are measured once; textHeight later pushes
     * each label's baseline below the sticker's first corner.
     */
    void initView() {
        setOnTouchListener(this);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(5);
        textPaint.setTextSize(dp2px(getContext(), 12));
        Rect rect = new Rect();
        textPaint.getTextBounds("nID=9", 0, "nID=9".length(), rect);
        textHeight = rect.height();
        textWidth = rect.width();
        handleSize = dp2px(getContext(), 20);
    }

    public int dp2px (Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 12dp at density 2.75
        // gives 33.5, which becomes 33.
        return (int)(dp * (context.getResources().getDisplayMetrics().density) + 0.5F);
    }

    public void setKeyFrame(MagicNodeList keyFrame) {
        this.keyFrame = keyFrame;
        invalidate();
    }

    public void addSticker(MagicNodeGroup.MagicNode item) {
        addSticker(item, null);
    }


    /**
     * matrixValues[0..3] are read as left, top, width and height fractions of the current view
     * size, so the view must already be laid out or every vertex collapses to 0. Example: on a
     * 1000x800 view, 0.1, 0.2, 0.5, 0.25 gives left 100, top 160, w 500, h 200. The bitmap arrives
     * asynchronously, so early draws find it null.
     */
    public void addSticker(MagicNodeGroup.MagicNode item, float[] texCoords) {
        if (this.keyFrame == null)
            return;

        synchronized (DragImageView.class) {
            final MagicNodeList.NodeTransform nodeTransform = new MagicNodeList.NodeTransform();
            nodeTransform.nodeId = item.left;
            nodeTransform.path = item.alignmentName;
            Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(item.alignmentName)
                    .apply(new RequestOptions()
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).dontAnimate()
                            .dontTransform())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            nodeTransform.bitmap = resource;
                        }
                    });
            int width = getWidth();
            int height = getHeight();

            int left = (int)(item.matrixValues[0] * width);
            int top = (int)(item.matrixValues[1] * height);
            int w = (int)(item.matrixValues[2] * width);
            int h = (int)(item.matrixValues[3] * height);

            // Corners are stored clockwise: top-left, top-right, bottom-right, bottom-left;
            // drawSticker reorders them for the mesh.
            nodeTransform.vertices = new float[] {
                    left, top,
                    left + w, top,
                    left + w, top + h,
                    left, top + h
            };

            // The default texture coordinates cover the whole image in row order: top-left,
            // top-right, bottom-left, bottom-right.
            if (texCoords == null)
                nodeTransform.texCoords = new float[] {0, 0, 1, 0, 0, 1, 1, 1};
            else
                nodeTransform.texCoords = texCoords;
            // The new sticker becomes the selection at once, so the next gesture acts on it.
            keyFrame.nodes.add(nodeTransform);
            selectedSticker = nodeTransform;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With mirroring on, stickers are drawn first and the image is painted over them;
        // otherwise the image is drawn first and the stickers are drawn on top.
        if (MagicPhotoToolFragment.mirrorEnabled){
            if (keyFrame != null) {
                synchronized (DragImageView.class) {
                    if (keyFrame.nodes != null) {
                        if (selectedGroup != null)
                            comparator.selectedId = selectedGroup.left;
                        else if (selectedSticker != null)
                            comparator.selectedId = selectedSticker.nodeId;
                        // Moves the selected node to the end of the list so it is drawn last; the
                        // sort reorders the shared list itself.
                        Collections.sort(keyFrame.nodes, comparator);
                        for (MagicNodeList.NodeTransform t : keyFrame.nodes)
                            drawSticker(canvas, t);
                    }
                }
            }
            super.onDraw(canvas);
        }else {
            super.onDraw(canvas);
            if (keyFrame != null) {
                synchronized (DragImageView.class) {
                    // Returning here releases the lock and skips sticker drawing while the image
                    // is already drawn.
                    if (keyFrame.nodes == null)
                        return;

                    if (selectedGroup != null)
                        comparator.selectedId = selectedGroup.left;
                    else if (selectedSticker != null)
                        comparator.selectedId = selectedSticker.nodeId;
                    Collections.sort(keyFrame.nodes, comparator);
                    for (MagicNodeList.NodeTransform t : keyFrame.nodes)
                        drawSticker(canvas, t);
                }
            }
        }
    }

    /**
     * Ranks only the node whose nodeId equals selectedId after the others; all other pairs compare
     * equal, so the stable list sort keeps their relative order. selectedId keeps its last value
     * when nothing is selected.
     */
    static class SelectedComparator implements Comparator {
        public int selectedId = 0;

        @Override
        public int compare(Object o1, Object o2) {
            return compareSelected((MagicNodeList.NodeTransform)o1, (MagicNodeList.NodeTransform)o2);
        }

        public int compareSelected(MagicNodeList.NodeTransform v1, MagicNodeList.NodeTransform v2) {
            if (selectedId == v1.nodeId)
                return 1;

            if (selectedId == v2.nodeId)
                return -1;

            return 0;
        }
    }

    /**
     * Shared scratch buffers: a caller must finish with tempPoints before the next
     * copyToTempPoints call, which overwrites it.
     */
    static final Matrix tempMatrix = new Matrix();
    public static final float[] tempPoints = new float[8];

    /**
     * Needs at least 8 floats and returns the shared buffer itself, not a new array.
     */
    public static float[] copyToTempPoints(float[] points) {
        tempPoints[0] = points[0];
        tempPoints[1] = points[1];
        tempPoints[2] = points[2];
        tempPoints[3] = points[3];
        tempPoints[4] = points[4];
        tempPoints[5] = points[5];
        tempPoints[6] = points[6];
        tempPoints[7] = points[7];
        return tempPoints;
    }

    private void drawSticker(Canvas canvas, MagicNodeList.NodeTransform t) {
        float[] points = copyToTempPoints(t.vertices);
        float dragPointX = 0, dragPointY = 0;

        // Turns the stored vertices into screen points with the sticker's scale, rotation and
        // translation.
        applyTransform(points, t.translateX, t.translateY, t.scaleX, t.scaleY, t.rotation);
        if (selectedSticker == t) {
            if (touchMode == StickerTouchMode.DRAG_POINT) {
                // The handle position is read before flipMeshCorners reorders the points, so
                // dragPointIndex uses the stored clockwise corner order.
                dragPointX = points[dragPointIndex * 2];
                dragPointY = points[dragPointIndex * 2 + 1];
            }
        }
        // Stickers outside the selected group are dimmed to half, e.g. alpha 0.8 gives 204 for the
        // matching node and 102 for the others.
        if (selectedGroup != null) {
            if (selectedGroup.left == t.nodeId)
                meshPaint.setAlpha((int)(t.alpha * 255));
            else
                meshPaint.setAlpha((int) (t.alpha * 0.5f * 255));
        } else {
            meshPaint.setAlpha((int)(t.alpha * 255));
        }

        flipMeshCorners(points);
        // A 1x1 mesh needs exactly four points in row order, which flipMeshCorners has just
        // arranged.
        if (t.bitmap != null && !t.bitmap.isRecycled()) {
            canvas.drawBitmapMesh(t.bitmap,
                    1, 1,
                    points, 0,
                    null, 0, meshPaint);
        } else if (!t.visible) {
            t.visible = true;
            Glide.with(getContext().getApplicationContext())
                    .asBitmap()
                    .load(t.path)
                    .apply(new RequestOptions()
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).dontAnimate()
                            .dontTransform())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            t.bitmap = resource;
                            invalidate();
                            t.visible = false;
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            t.visible = false;
                        }
                    });
        }
        canvas.save();
        // The label rotates with the sticker about its own anchor, the first corner moved down by
        // textHeight.
        canvas.rotate(t.rotation, points[0], points[1] + textHeight);
        if (selectedSticker == t)
            this.textPaint.setColor(Color.RED);
        else
            this.textPaint.setColor(Color.WHITE);

        canvas.drawText("nID=" + t.nodeId, points[0], points[1] + textHeight, this.textPaint);
        canvas.restore();

        // Zero for both means no handle was captured, so a corner lying exactly at (0,0) also gets
        // no handle.
        if (dragPointX != 0 || dragPointY != 0) {
            // A handleSize square centered on the dragged corner, drawn with the current label
            // color.
            canvas.drawRect(dragPointX - handleSize / 2f, dragPointY - handleSize / 2f,
                    dragPointX - handleSize / 2f + handleSize, dragPointY - handleSize / 2f + handleSize,
                    this.textPaint);
        }
    }

    /**
     * Swaps the third and fourth points, turning clockwise order TL, TR, BR, BL into the row order
     * TL, TR, BL, BR.
     */
    private void flipMeshCorners(float points[]) {
        // 交换后两个控制点，按网格顺序排列
        float x2 = points[4], y2 = points[5];
        float x3 = points[6], y3 = points[7];
        points[4] = x3;
        points[5] = y3;
        points[6] = x2;
        points[7] = y2;
    }

    /**
     * The pivot is the bounds' top-left corner, not the center. Scale, then rotate about that
     * corner, then translate. Example: corners (100,160)-(600,360) with scale 2 become
     * (100,160)-(1100,560) before rotation and translation.
     */
    private void applyTransform(float points[], float dx, float dy, float scaleX, float scaleY, float rotate) {
        RectF bounds = GeometryUtils.getBounds(points);
        float centerX = bounds.left;
        float centerY = bounds.top;

        tempMatrix.reset();
        tempMatrix.postScale(scaleX, scaleY, centerX, centerY);
        tempMatrix.postRotate(rotate, centerX, centerY);
        tempMatrix.postTranslate(dx, dy);

        tempMatrix.mapPoints(points);
    }


    /**
     * Builds the same transform as applyTransform, then hit-tests the mapped corners with the
     * winding rule; returns t on a hit and null otherwise.
     */
    public MagicNodeList.NodeTransform findStickerAt(MagicNodeList.NodeTransform t, float x, float y) {
        float[] points = copyToTempPoints(t.vertices);
        RectF bounds = GeometryUtils.getBounds(points);


        float centerX = bounds.left;
        float centerY = bounds.top;

        tempMatrix.reset();
        tempMatrix.postScale(t.scaleX, t.scaleY, centerX, centerY);
        tempMatrix.postRotate(t.rotation, centerX, centerY);
        tempMatrix.postTranslate(t.translateX, t.translateY);

        tempMatrix.mapPoints(points);

        if (!isInsidePolygon(x, y, points, true))
            return null;

        return t;
    }


    /**
     * Counts polygon edges that cross the horizontal line through y to the right of x. result
     * toggles on each crossing (even-odd rule), while wn adds +1 or -1 by edge direction (nonzero
     * winding); rc picks the winding result. Fewer than three points is never inside.
     */
    public static boolean isInsidePolygon(float x, float y, float points[], boolean rc) {
        if (points.length / 2 < 3)
            return false;

        boolean result = false;
        int wn = 0;
        int j = points.length / 2 - 1;
        for (int i = 0; i < points.length / 2; i++) {
            float x1 = points[i * 2];
            float y1 = points[i * 2 + 1];
            float x2 = points[j * 2];
            float y2 = points[j * 2 + 1];
            // The straddle test guarantees y1 != y2, so the division below cannot be by zero.
            if ((y1 > y) != (y2 > y)) {
                if (x < (x2 - x1) * (y - y1) / (y2 - y1) + x1) {
                    result = !result;

                    if (y1 > y2)
                        wn++;
                    else
                        wn--;
                }
            }
            j = i;
        }
        return rc ? wn != 0 : result;
    }

    public void setTouchMode(StickerTouchMode mode) {
        touchMode = mode;
        invalidate();
    }


    /**
     * Relies on keyFrame being set whenever a sticker is selected.
     */
    public void removeSelected() {
        synchronized (DragImageView.class) {
            if (selectedSticker != null) {
                keyFrame.nodes.remove(selectedSticker);
                selectedSticker = null;
                invalidate();
            }
        }
    }

    /**
     * Selects the first node whose nodeId equals node.left, or none when node is null. keyFrame
     * must already be set because its nodes are read here.
     */
    public void setSelectedGroup(MagicNodeGroup.MagicNode node) {
        this.selectedGroup = node;
        selectedSticker = null;
        if (keyFrame.nodes != null) {
            for (MagicNodeList.NodeTransform t : keyFrame.nodes) {
                if (selectedGroup != null && selectedGroup.left == t.nodeId) {
                    selectedSticker = t;
                    break;
                }
            }
        }
        invalidate();
    }

    public void setDragPointIndex(int index) {
        dragPointIndex = index;
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false when there is no key frame lets the touch go to other handlers.
        if (keyFrame == null)
            return false;

        int action = event.getAction();
        touchX = event.getX();
        touchY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN :
                lastX = touchX;
                lastY = touchY;
                downX = touchX;
                downY = touchY;

                synchronized (DragImageView.class) {
                    if (keyFrame.nodes != null) {
                        for (MagicNodeList.NodeTransform t : keyFrame.nodes) {
                            // A sticker is picked only when it is under the finger and belongs to
                            // selectedGroup; tapping anywhere else keeps the previous selection.
                            if (findStickerAt(t, touchX, touchY) != null
                                    && selectedGroup != null && selectedGroup.left == t.nodeId) {
                                selectedSticker = t;
                                break;
                            }
                        }
                    }
                }

                // Grabs the corner within handleSize pixels of the finger, measured on the
                // transformed screen points.
                if (touchMode == StickerTouchMode.DRAG_POINT && selectedSticker != null) {
                    float[] points = copyToTempPoints(selectedSticker.vertices);
                    RectF bounds = GeometryUtils.getBounds(points);


                    float centerX = bounds.left;
                    float centerY = bounds.top;

                    tempMatrix.reset();
                    tempMatrix.postScale(selectedSticker.scaleX, selectedSticker.scaleY, centerX, centerY);
                    tempMatrix.postRotate(selectedSticker.rotation, centerX, centerY);
                    tempMatrix.postTranslate(selectedSticker.translateX, selectedSticker.translateY);

                    tempMatrix.mapPoints(points);


                    // The loop does not stop at the first hit, so when corners overlap the last
                    // matching index wins.
                    for (int i = 0; i < points.length / 2; ++i) {
                        if (Math.sqrt((points[i * 2] - touchX) * (points[i * 2] - touchX)
                                + (points[i * 2 + 1] - touchY) * (points[i * 2 + 1] - touchY)) <= handleSize ) {
                            dragPointIndex = i;
                            invalidate();
                        }

                    }
                }


                break;
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL :
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE :
                // Deltas since the previous event, not since ACTION_DOWN.
                float dx = touchX - lastX;
                float dy = touchY - lastY;

                if (selectedSticker != null) {
                    if (touchMode == StickerTouchMode.MOVE) {
                        selectedSticker.translateX += dx;
                        selectedSticker.translateY += dy;
                    } else if (touchMode == StickerTouchMode.SCALE_XY) {
                        // A drag the full view height adds 1.0 to the scale, e.g. dy 40 on an
                        // 800-pixel view adds 0.05; dragging up shrinks the sticker.
                        float scale = dy / getHeight();
                        selectedSticker.scaleX += scale;
                        selectedSticker.scaleY += scale;
                    } else if (touchMode == StickerTouchMode.SCALE_X) {
                        float scale = dy / getHeight();
                        selectedSticker.scaleX += scale;
                    } else if (touchMode == StickerTouchMode.SCALE_Y) {
                        float scale = dy / getHeight();
                        selectedSticker.scaleY += scale;
                    } else if (touchMode == StickerTouchMode.ROTATE) {
                        // Each vertical pixel rotates the sticker by half a degree.
                        selectedSticker.rotation += dy * 0.5f;
                    } else if (touchMode == StickerTouchMode.DRAG_POINT) {
                        // The delta is applied to the stored vertex before scale and rotation, so
                        // on screen the corner moves by the transformed delta, and moving a corner
                        // can also shift the bounds-corner pivot.
                        moveDragPoint(selectedSticker.vertices, dx, dy);
                    } else if (touchMode == StickerTouchMode.ALPHA) {
                        float scale = dy / getHeight();
                        selectedSticker.alpha += scale;
                        // Clamps alpha to 0..1 so the value cast to a 0..255 paint alpha stays in
                        // range.
                        selectedSticker.alpha = Math.max(Math.min(selectedSticker.alpha, 1), 0);
                    }
                }
                lastX = touchX;
                lastY = touchY;
                invalidate();
                break;
        }
        // Consuming every event keeps the MOVE and UP events coming after a DOWN.
        return true;
    }

    private void moveDragPoint(float[] points, float dx, float dy) {
        points[dragPointIndex*2] += dx;
        points[dragPointIndex*2+1] += dy;
    }

}
