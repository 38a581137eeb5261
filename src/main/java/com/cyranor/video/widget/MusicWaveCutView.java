/*
 * Draws a row of 45 rounded bars above a horizontal track, with a draggable selection window that
 * is selectedCount out of max units wide, and reports where the window starts as a progress value.
 * onMeasure derives the track width and the pixel offset progressX from progress. onTouchEvent
 * moves progressX by finger deltas and recomputes progress. onDraw paints bars inside the window
 * in selectedColor and bars outside in defaultColor, and splits any bar that a window edge cuts.
 * The window is drawn and reported clamped at the right end of the track.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.cyranor.utilslibrary.utils.DensityUtils;
import com.cyranor.video.ResourceIds;

public class MusicWaveCutView extends View {


    /**
     * Heights of the bar pattern, repeated in order across the 45 bars; bar i uses entry i modulo
     * the array length.
     */
    private int[] barHeights;
    private final int barCount = 45;
    private OnDragListener dragListener;

    /**
     * Size of the handle block drawn at the window's left edge; half of cutWidth is kept as an
     * inset at each end of the view so the handle fits.
     */
    private int cutWidth;
    private int cutHeight;
    private boolean dragging;
    private float lastTouchX;
    private int max = 50;
    private int progress;
    int halfWidth;
    private int selectedCount = 15;

    /**
     * Pixel offset of the window start from the left inset; it is the touch and draw counterpart
     * of progress.
     */
    private int progressX;
    /**
     * View width minus both half-handle insets; it stays zero until the first measure.
     */
    float trackWidth;
    private int cornerRadius;
    /**
     * Top of the handle strip, which fills the bottom cutHeight pixels of the view.
     */
    private int barTop;

    private int selectedColor = 0xFFFF4191;
    private int defaultColor = 0xFFFFFFFF;
    int strokeWidth = 3;


    public MusicWaveCutView(Context context) {
        this(context, null);
    }

    public MusicWaveCutView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicWaveCutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        barHeights = new int[]{DensityUtils.dpToPx(context, 20), DensityUtils.dpToPx(context, 27), DensityUtils.dpToPx(context, 23),
                DensityUtils.dpToPx(context, 34), DensityUtils.dpToPx(context, 42), DensityUtils.dpToPx(context, 36),
                DensityUtils.dpToPx(context, 32), DensityUtils.dpToPx(context, 41), DensityUtils.dpToPx(context, 21),
                DensityUtils.dpToPx(context, 27), DensityUtils.dpToPx(context, 16)
        };

        cornerRadius = DensityUtils.dpToPx(context, 2);


        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.WaveCutView, defStyleAttr, 0);
        selectedColor = ta.getColor(ResourceIds.Styleable.WaveCutView_selectedColor, 0xFFFF4191);
        defaultColor = ta.getColor(ResourceIds.Styleable.WaveCutView_defaultColor, 0xFFFFFFFF);

        cutWidth = ta.getDimensionPixelOffset(ResourceIds.Styleable.WaveCutView_width, DensityUtils.dpToPx(getContext(),20));
        cutHeight = ta.getDimensionPixelOffset(ResourceIds.Styleable.WaveCutView_height, DensityUtils.dpToPx(getContext(),7));
        ta.recycle();

    }

    /**
     * Changes the unit range and moves the drawn window back to the start; progress keeps its
     * value until the next setProgress, measure or drag.
     */
    public void setMax(int max) {
        this.max = max;
        progressX = 0;
        invalidate();
    }

    /**
     * Takes effect on the next touch or draw, because the window width is recomputed from it each
     * time.
     */
    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    /**
     * Converts units to pixels over trackWidth, for example progress 10, max 50 and trackWidth 325
     * give progressX 65; before the first measure trackWidth is zero, so onMeasure sets the offset
     * again.
     */
    public void setProgress(int progress) {
        this.progress = progress;

        progressX = (int) (this.progress / (float) (max) * trackWidth);
        invalidate();
    }


    public int getProgress() {
        return progress;
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        halfWidth = cutWidth / 2;
        // Example: a 345 px view with cutWidth 20 gives halfWidth 10 and trackWidth 325.
        trackWidth = getMeasuredWidth() - halfWidth * 2;

        progressX = (int) (this.progress / (float) (max) * trackWidth);

        barTop = getMeasuredHeight() - cutHeight;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Window width in pixels: trackWidth 325, selectedCount 15 and max 50 give 97.5.
        float selectedWidthPx = (getMeasuredWidth() - halfWidth * 2) * selectedCount / (float) max;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A drag starts only when the press lands strictly inside the window's horizontal span
            // and the view's height; presses anywhere else go to the default handling.
            if (x > halfWidth + progressX && x < (halfWidth + progressX + selectedWidthPx) && y > 0 && y < getMeasuredHeight()) {
                dragging = true;
                lastTouchX = x;
            }
        }

        if (dragging) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves by the finger delta since the last event, so the window keeps its
                    // offset from the finger.
                    progressX = (int) (progressX + (event.getX() - lastTouchX));
                    if (progressX < 0) {
                        progressX = 0;
                    }

                    //边界判断
                    if ((progressX + selectedWidthPx + halfWidth) > (trackWidth + halfWidth)) {
                        // Past the right end, the reported progress is pinned at the last start
                        // that still fits, (325 - 97.5) / 325 * 50 = 35 in the example; progressX
                        // itself is clamped only on release and when drawn.
                        progress = (int) ((trackWidth - selectedWidthPx) / trackWidth * max);
                    } else {
                        progress = (int) (progressX / trackWidth * max);
                    }

                    if (dragListener != null) {
                        dragListener.onDrag(progress);
                    }

                    // Storing the new x after each move keeps the deltas incremental rather than
                    // measured from the first press.
                    lastTouchX = event.getX();
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    dragging = false;

                    // On release progressX is snapped back, so the stored offset matches the
                    // clamped window.
                    if ((progressX + selectedWidthPx + halfWidth) > (trackWidth + halfWidth)) {
                        progressX = (int) (trackWidth - selectedWidthPx);
                    }

                    if (dragListener != null) {
                        // The release report uses the float overload with the untruncated unit
                        // value, while each move reports the truncated int progress.
                        dragListener.onDrag(progressX / trackWidth * max);
                    }

                    break;
            }
            // Every event of an active drag is consumed here.
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float selectedWidthPx = (getMeasuredWidth() - halfWidth * 2) * selectedCount / (float) max;


        // Drawing uses a clamped copy, so an offset that overruns during a drag still shows the
        // window at the right end.
        int tempProgressX = progressX;

        if ((progressX + selectedWidthPx + halfWidth) > (trackWidth + halfWidth)) {
            tempProgressX = (int) (trackWidth - selectedWidthPx);
        }

        // Each of the 45 slots is trackWidth / 45 wide; the bar fills three quarters of it and the
        // last quarter is the gap.
        float barAverageWidth = trackWidth / barCount;
        float barSpace = barAverageWidth / 4;
        // Bars are centred in the area above the handle strip.
        int centerY = (getMeasuredHeight() - cutHeight) / 2;

        //绘制裁剪块
        RectF rectF = new RectF(halfWidth + tempProgressX, barTop, halfWidth + tempProgressX + cutWidth, barTop + cutHeight);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(null);
        paint.setColor(selectedColor);
        paint.setStrokeWidth(strokeWidth);

        //画线
        canvas.drawLines(new float[]{halfWidth + tempProgressX + cornerRadius, barTop + strokeWidth / 2, halfWidth + tempProgressX + selectedWidthPx, barTop + strokeWidth / 2}, paint);

        // The line drawn just before this runs along the top of the handle strip, from the handle
        // to the window's right edge, in the same colour as the handle.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);


        for (int i = 0; i < barCount; i++) {
            int minIndex = i % barHeights.length;

            float l = (barAverageWidth * i + halfWidth);

            RectF rectF2 = new RectF(l, centerY - barHeights[minIndex] / 2, l + (barAverageWidth - barSpace), barHeights[minIndex] / 2 + centerY);

            // A bar crossing the window's left edge gets a gradient whose two stops sit at the
            // same fraction, which gives a hard switch from defaultColor to selectedColor; an edge
            // 2.7 px into a 5.4 px bar gives 0.5.
            if (rectF2.left < halfWidth + tempProgressX && rectF2.right > halfWidth + tempProgressX) {
                //半灰半色
                float per = (halfWidth + tempProgressX - rectF2.left) / (barAverageWidth - barSpace);

                Shader shader = new LinearGradient(rectF2.left, rectF2.bottom, rectF2.right, rectF2.bottom, new int[]{defaultColor, selectedColor}, new float[]{per, per}, Shader.TileMode.CLAMP);

                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(shader);
            } else if (rectF2.left < (halfWidth + tempProgressX + selectedWidthPx) && rectF2.right > (halfWidth + tempProgressX + selectedWidthPx)) {
                //半彩半灰
                float per = (halfWidth + tempProgressX + selectedWidthPx - rectF2.left) / (barAverageWidth - barSpace);

                // Mirror case for a bar crossing the window's right edge, with the selected colour
                // left of the split.
                Shader shader = new LinearGradient(rectF2.left, rectF2.bottom, rectF2.right, rectF2.bottom, new int[]{selectedColor, defaultColor}, new float[]{per, per}, Shader.TileMode.CLAMP);

                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(shader);
            } else if (rectF2.left >= halfWidth + tempProgressX && rectF2.right <= (halfWidth + tempProgressX + selectedWidthPx)) {
                //全彩
                paint.setShader(null);
                paint.setColor(selectedColor);
            } else {
                //全灰
                paint.setShader(null);
                paint.setColor(defaultColor);
            }

            canvas.drawRoundRect(rectF2, l / 2, l / 2, paint);
        }
    }


    public interface OnDragListener {
        /**
         * Receives the truncated int progress on each move and the float value on release.
         */
        void onDrag(float progress);

        void onDrag(int progress);
    }

}
