/*
 * Draws a bitmap through one Matrix that holds its placement, and lets touches move, rotate, scale
 * or delete it. setBitmap builds the starting matrix from parentWidth and parentHeight, so setSize
 * has to come first. setBitmap and each touch move call updateGeometry after changing the matrix;
 * it refreshes the corner array that onDraw, the handle tests and the rotate pivot read, and
 * passes the angle and size to the base class. onTouchEvent picks a mode on ACTION_DOWN and
 * applies it on each ACTION_MOVE.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.cyranor.utilslibrary.view.BaseImageView;

/**
 * A sticker laid over the video being edited. In edit mode it shows its frame with three
 * handles: delete (top left), time edit (top right) and rotate-and-scale (bottom right); a drag
 * elsewhere moves it, and a tap on a sticker not in edit mode selects it.
 */
public class StickerView extends BaseImageView {

    /**
     * Called from onTouchEvent, and skipped while no listener is set: onDelete and onEditTime come
     * from handle presses in edit mode, onSelect from a press inside a sticker that is not in edit
     * mode.
     */
    public interface OperationListener {
        void onDelete();

        void onSelect(StickerView view);

        void onEditTime();
    }

    /**
     * Drawn radius of each handle in pixels; a touch counts as on a handle within 1.5 times this,
     * 36 px.
     */
    private static final int HANDLE_RADIUS = 24;
    /**
     * Gesture state chosen on ACTION_DOWN and read on ACTION_MOVE; every other action sets it back
     * to NONE.
     */
    private static final int NONE = 0, MOVE = 1, ROTATE = 2;

    /**
     * Used by setBitmap to size and centre the sticker; both stay 0 until setSize is called.
     */
    public int parentWidth;
    public int parentHeight;
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean inEdit;
    private long timeStamp;
    private OperationListener operationListener;
    private int mode = NONE;
    /**
     * Previous touch point; each move applies the change since this point and then overwrites it.
     */
    private final PointF last = new PointF();
    /**
     * Mapped bitmap corners as x,y pairs in the order top left, top right, bottom left, bottom
     * right, so corner k sits at [2k] and [2k+1].
     */
    private final float[] corners = new float[8];

    public StickerView(Context context) {
        super(context);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        handlePaint.setColor(Color.parseColor("#FF4191"));
    }

    public void setSize(int width, int height) {
        parentWidth = width;
        parentHeight = height;
    }

    /** Shows bitmap centred in the parent, a third of the parent's width wide. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap == null) {
            return;
        }
        // A parent 900 wide and a bitmap 150 wide give scale 2, so the sticker shows 300 px wide;
        // with no parent width yet it keeps its own size.
        float scale = parentWidth > 0 ? parentWidth / 3f / bitmap.getWidth() : 1f;
        matrix.reset();
        matrix.postScale(scale, scale);
        // Centres the scaled bitmap: a 900x1600 parent and a 150x100 bitmap at scale 2 give an
        // offset of (300, 700).
        matrix.postTranslate((parentWidth - bitmap.getWidth() * scale) / 2f, (parentHeight - bitmap.getHeight() * scale) / 2f);
        updateGeometry();
        invalidate();
    }

    /** Swaps the shown frame of an animated sticker, keeping its place. */
    public void updateBitmap(Bitmap bitmap) {
        // Matrix and corners are left unchanged, so the new frame is drawn in the same place and
        // at the same scale.
        this.bitmap = bitmap;
        invalidate();
    }

    public void setGif(boolean gif) {
        setAnimated(gif);
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.operationListener = listener;
    }

    private void updateGeometry() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // Source corners in the same order as corners, so the frame lines and handle indices line
        // up.
        matrix.mapPoints(corners, new float[]{0, 0, w, 0, 0, h, w, h});
        float[] values = new float[9];
        matrix.getValues(values);
        // For a matrix built from uniform scales, rotations and translations, the first column is
        // (s cos a, s sin a): its length is the scale and atan2 gives the angle, so scale 2 at 30
        // degrees yields 2 and 30.
        float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        setRotateDegree((float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])));
        setViewWidth((int) (w * scale));
        setViewHeight((int) (h * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        // The frame runs top left, top right, bottom right, bottom left; circles mark delete, time
        // edit and rotate, and the bottom left corner has none.
        if (inEdit) {
            canvas.drawLine(corners[0], corners[1], corners[2], corners[3], framePaint);
            canvas.drawLine(corners[2], corners[3], corners[6], corners[7], framePaint);
            canvas.drawLine(corners[6], corners[7], corners[4], corners[5], framePaint);
            canvas.drawLine(corners[4], corners[5], corners[0], corners[1], framePaint);
            canvas.drawCircle(corners[0], corners[1], HANDLE_RADIUS, handlePaint);
            canvas.drawCircle(corners[2], corners[3], HANDLE_RADIUS, handlePaint);
            canvas.drawCircle(corners[6], corners[7], HANDLE_RADIUS, handlePaint);
        }
    }

    private boolean near(float x, float y, int corner) {
        // Distance to corner number corner, e.g. corner 3 reads corners[6] and corners[7].
        return Math.hypot(x - corners[corner * 2], y - corners[corner * 2 + 1]) <= HANDLE_RADIUS * 1.5;
    }

    private boolean inside(float x, float y) {
        // Maps the touch back into bitmap coordinates, so the hit test follows rotation and scale
        // rather than the view bounds; with no bitmap it returns false.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return bitmap != null && new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()).contains(p[0], p[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are tested before the body, so a press on a handle over the bitmap acts
                // on the handle; delete and time edit act at once and start no drag.
                if (inEdit && near(x, y, 0)) {
                    if (operationListener != null) operationListener.onDelete();
                    return true;
                }
                if (inEdit && near(x, y, 1)) {
                    if (operationListener != null) operationListener.onEditTime();
                    return true;
                }
                if (inEdit && near(x, y, 3)) {
                    mode = ROTATE;
                } else if (inside(x, y)) {
                    mode = MOVE;
                    // A press on a sticker already in edit mode only starts a move; for the others
                    // selection is reported and the move still begins.
                    if (!inEdit && operationListener != null) {
                        operationListener.onSelect(this);
                    }
                } else {
                    // Not taking the press lets it reach views below, and this view gets no more
                    // events from the gesture.
                    return false;
                }
                last.set(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    matrix.postTranslate(x - last.x, y - last.y);
                } else if (mode == ROTATE) {
                    // The pivot is the midpoint of top left and bottom right, the bitmap's centre.
                    float cx = (corners[0] + corners[6]) / 2f, cy = (corners[1] + corners[7]) / 2f;
                    // Scale is the ratio of finger distances from the centre, so 100 px growing to
                    // 150 px scales by 1.5; a before of 0 skips scaling to avoid dividing by zero.
                    float before = (float) Math.hypot(last.x - cx, last.y - cy);
                    float after = (float) Math.hypot(x - cx, y - cy);
                    if (before > 0) {
                        matrix.postScale(after / before, after / before, cx, cy);
                    }
                    float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(last.y - cy, last.x - cx));
                    matrix.postRotate(angle, cx, cy);
                }
                last.set(x, y);
                // Corners are refreshed after every move so the next pivot and handle tests use
                // the new place.
                updateGeometry();
                invalidate();
                return true;
            default:
                mode = NONE;
                return true;
        }
    }
}
