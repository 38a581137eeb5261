/*
 * Shows a horizontal seek bar: a rounded track, colored spans for EffectDuration ranges and a
 * thumb at progress/maxValue along the track. setProgress moves the thumb and stretches the
 * current duration's end time, so a span grows while an effect is being recorded;
 * setCurrentDuration and commitCurrentDuration move durations into the committed list. Touch
 * either drags the thumb, with onProgressChanged throttled to one call per 150 ms, or drags a
 * second region that onDraw never draws, tracked by scrollX and scrollProgress. Pixel positions
 * depend on onMeasure and a positive maxValue.
 */
package com.cyranor.video.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyranor.filterlibrary.bean.EffectDuration;
import com.cyranor.utilslibrary.utils.DensityUtils;

import java.util.ArrayList;

public class EffectSelectedSeekBar extends View {

    private Context context;
    /**
     * Upper bound in the same units as progress and the durations' times; stays 0 until setMax and
     * is a divisor in drawing and positioning.
     */
    private float maxValue = 0;
    private float progress = 50;
    /**
     * Pixel offset of the thumb from the track start, kept between 0 and trackWidth.
     */
    private int thumbX;
    /**
     * Measured width minus the thumb width and trackPadding on both sides.
     */
    private float trackWidth;
    private boolean draggingThumb;
    /**
     * Last x seen during a thumb drag, used to move thumbX by deltas.
     */
    private float thumbTouchX;
    private float trackLastX;
    /**
     * Left edge of the second drag region, between 0 and scrollWidth.
     */
    private int scrollX;
    private float scrollWidth;
    private boolean draggingScroll;
    /**
     * The second region is a fixed 100 pixels wide, not converted from dp.
     */
    private int touchAreaWidth = 100;
    private float scrollProgress = 0;
    /**
     * thumbPadding widens the thumb's touch zone on each side; trackPadding and animPadding are
     * the width and height the release animation shrinks away.
     */
    private float trackPadding;
    private float thumbPadding;
    private float animPadding;
    private int thumbHalfWidth;
    private int touchHalfWidth;

    private int trackHeight;

    private float thumbWidth;
    private float thumbHeight;
    private int thumbColor;
    private int backgroundColor;
    /**
     * Committed spans; currentDuration is the span still being extended.
     */
    private ArrayList<EffectDuration> durations;
    private EffectDuration currentDuration;

    public interface SeekBarChangeListener {
        /**
         * 开始拖动事件
         */
        void onStartTrackingTouch();

        /**
         * 拖动结束
         * @param progress 拖动进度
         */
        void onStopTrackingTouch(int progress);

        /**
         * @param progress  拖动进度
         * @param fromUser  是否是用户操作
         */
        void onProgressChanged(int progress, boolean fromUser);
    }

    private SeekBarChangeListener seekBarListener;

    //--------------------------------------
    // Constructor
    //--------------------------------------

    public EffectSelectedSeekBar(Context context) {
        this(context, null);
    }

    public EffectSelectedSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectSelectedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        thumbPadding = DensityUtils.dp2px(context, 4f);
        trackPadding = DensityUtils.dp2px(context, 2f);
        animPadding = DensityUtils.dp2px(context, 4f);
        thumbWidth = DensityUtils.dp2px(context, 10);
        thumbHeight = DensityUtils.dp2px(context, 24);
        // Colors are fixed ARGB values; sizes are converted from dp.
        thumbColor = 0xffffd217;
        backgroundColor = 0xffffffff;
        trackHeight = DensityUtils.dp2px(context, 4);
        durations = new ArrayList<>();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Drops any pending throttle message so none arrives after the view is finalized.
            throttleHandler.removeCallbacksAndMessages(null);
            throttleHandler = null;
        } finally {
            super.finalize();
        }
    }

    /**
     * Ignored while the user drags the thumb so external updates don't fight the finger. Example:
     * trackWidth 600, maxValue 10000, progress 2500 gives thumbX 150. Unlike setMax, there is no
     * check for maxValue > 0.
     */
    public void setProgress(float progress) {
        if (draggingThumb)
            return;

        this.progress = progress;
        thumbX = (int)(trackWidth * this.progress / maxValue);
        if (currentDuration != null) {
            // The span being recorded ends wherever progress now is.
            currentDuration.setEndTime((long)this.progress);
        }
        invalidate();
    }

    public EffectDuration getEffectDuration() {
        return currentDuration;
    }

    public void setEffectDurationList(ArrayList<EffectDuration> durations) {
        // Keeps the caller's list, so later commits are added to that same list.
        this.durations = durations;
        invalidate();
    }


    /**
     * Any span already in progress is moved to the committed list before the new one takes its
     * place.
     */
    public void setCurrentDuration(EffectDuration duration) {
        if (currentDuration != null) {
            EffectDuration tmp = currentDuration;
            currentDuration = duration;
            durations.add(tmp);
        } else {
            currentDuration = duration;
        }
    }

    public void commitCurrentDuration() {
        if (currentDuration != null) {
            EffectDuration duration = currentDuration;
            durations.add(duration);
            currentDuration = null;
        }
    }


    public float getProgress() {
        return progress;
    }

    public float getMax() {
        return maxValue;
    }

    /**
     * thumbX is recomputed only for a positive maximum, so setting 0 keeps the thumb where it was.
     */
    public void setMax(float max) {
        this.maxValue = max;
        if (maxValue > 0) {
            thumbX = (int)(trackWidth * progress / maxValue);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        // Hit zone is the thumb widened by thumbPadding each side, e.g. thumbX 150, width 30,
        // padding 12 accepts x strictly between 138 and 192.
        if (event.getAction() == MotionEvent.ACTION_DOWN && x > thumbX - thumbPadding && x < thumbX + thumbWidth + thumbPadding) {
            draggingThumb = true;
            thumbTouchX = x;
            animateThumbPressed();
            if (seekBarListener != null) {
                seekBarListener.onStartTrackingTouch();
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && x > scrollX && x < scrollX + touchAreaWidth) {
            draggingScroll = true;
            trackLastX = x;
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggingThumb) {
                    animateThumbReleased();
                    draggingThumb = false;
                    // Reduces to thumbX > trackWidth: the thumb is clamped to the track end.
                    if (thumbX + thumbHalfWidth > trackWidth + thumbHalfWidth) {
                        thumbX = (int)trackWidth;
                    }
                    // Converts pixels back to progress, e.g. 300 of 600 pixels with maxValue 10000
                    // gives 5000.
                    this.progress = (int)(thumbX / trackWidth * maxValue);
                    if (seekBarListener != null) {
                        int a = (int)(thumbX / trackWidth  * maxValue);
                        seekBarListener.onStopTrackingTouch(a > maxValue ? (int)maxValue : a);
                    }
                    return true;
                } else if (draggingScroll) {
                    draggingScroll = false;
                    // Same clamp for the second region: scrollX never ends past scrollWidth.
                    if (scrollX + touchHalfWidth > scrollWidth + touchHalfWidth) {
                        scrollX = (int)scrollWidth;
                    }

                    scrollProgress = (int)(scrollX / scrollWidth * maxValue);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggingThumb) {
                    // Moves by the finger delta since the last move; the cast to int drops
                    // fractions.
                    thumbX += event.getX() - thumbTouchX;
                    if (thumbX < 0) {
                        thumbX = 0;
                    }
                    if (thumbX + thumbHalfWidth > trackWidth + thumbHalfWidth) {
                        // Past the end, trackWidth/trackWidth is 1, so the progress becomes
                        // maxValue truncated to int.
                        int a = (int)(trackWidth / trackWidth * maxValue);


                        if (seekBarListener != null) {
                            // After a call, canNotify stays false until the handler message 150 ms
                            // later; changes in that window update progress but are not reported.
                            if (a != progress && canNotify) {
                                canNotify = false;
                                throttleHandler.sendEmptyMessageDelayed(0, 150);
                                seekBarListener.onProgressChanged(a > maxValue ? (int)maxValue : a, true);
                            }
                        }
                        progress = a;
                    } else {
                        int a = (int)(thumbX / trackWidth  * maxValue);

                        if (seekBarListener != null) {

                            if (a != progress && canNotify) {
                                canNotify = false;
                                throttleHandler.sendEmptyMessageDelayed(0, 150);
                                seekBarListener.onProgressChanged(a > maxValue ? (int)maxValue : a, true);
                            }
                        }
                        progress = a;
                    }
                    thumbTouchX = event.getX();
                    invalidate();
                    return true;
                } else if (draggingScroll) {
                    scrollX += event.getX() - trackLastX;
                    if (scrollX < 0) {
                        scrollX = 0;
                    }
                    if (scrollX + touchHalfWidth > scrollWidth + touchHalfWidth) {

                        scrollProgress = (int)(maxValue);
                    } else {
                        scrollProgress = (int)(scrollX / scrollWidth * maxValue);
                    }
                    trackLastX = event.getX();
                    invalidate();
                    return true;
                }
                break;
        }

        // Events outside both drag states go to the default View handling.
        return super.onTouchEvent(event);
    }

    private boolean canNotify = true;
    /**
     * Its only job is to reopen the throttle when the delayed message arrives; it runs on the
     * looper of the thread that built the view.
     */
    private Handler throttleHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            canNotify = true;
        }
    };


    /**
     * Track widths follow the measured width. Example: width 640, thumbWidth 30 and trackPadding 6
     * give a 15-pixel half width and trackWidth 598. thumbX and scrollX are derived only while
     * still 0, so measuring again keeps positions already set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        thumbHalfWidth = (int)(thumbWidth / 2f);
        trackWidth = getMeasuredWidth() - thumbHalfWidth * 2 - trackPadding * 2;
        if (thumbX == 0 && maxValue > 0) {
            thumbX = (int)(trackWidth * progress / maxValue);
        }

        touchHalfWidth = touchAreaWidth / 2;
        scrollWidth = getMeasuredWidth() - touchHalfWidth * 2;
        if (scrollX == 0) {
            scrollX = (int)(scrollWidth * scrollProgress / maxValue);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(trackHeight);
        int midY = getMeasuredHeight() / 2;

        // An offscreen layer lets the SRC_ATOP spans paint only over pixels of the rounded track,
        // so their ends take the track's shape.
        int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(new RectF(thumbHalfWidth, midY - trackHeight / 2, thumbHalfWidth + trackWidth, midY + trackHeight / 2), trackHeight / 2, trackHeight / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        for (EffectDuration effectDuration : durations) {
            paint.setColor(effectDuration.getColor());
            // Spans begin at the track's left edge (thumbHalfWidth) and map time linearly, e.g.
            // start 2500 of 10000 on a 600-pixel track begins 150 pixels in.
            canvas.drawRect(new RectF(thumbHalfWidth + trackWidth * effectDuration.getStartTime() / maxValue, midY - trackHeight / 2, thumbHalfWidth + trackWidth * effectDuration.getEndTime() / maxValue, midY + trackHeight / 2), paint);
        }
        if (currentDuration != null) {
            paint.setColor(currentDuration.getColor());
            canvas.drawRect(new RectF(thumbHalfWidth + trackWidth * currentDuration.getStartTime() / maxValue, midY - trackHeight / 2, thumbHalfWidth + trackWidth * currentDuration.getEndTime() / maxValue, midY + trackHeight / 2), paint);
        }
        paint.setXfermode(null);
        canvas.restoreToCount(count);

        paint.setColor(thumbColor);
        // The thumb's left edge sits at the progress position without the thumbHalfWidth offset
        // used for the spans; corners use a fixed 20-pixel radius.
        canvas.drawRoundRect(
                new RectF( trackWidth * progress / maxValue, midY - thumbHeight / 2, trackWidth * progress / maxValue + thumbWidth,midY + thumbHeight / 2),
                20, 20, paint);
    }

    /**
     * Over 300 ms the thumb grows by 2dp in width and 4dp in height, redrawing on each frame.
     */
    private void animateThumbPressed() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbWidth = DensityUtils.dp2px(getContext(), 10) + ((float)animation.getAnimatedValue() * DensityUtils.dp2px(getContext(), 2f));
                thumbHeight = DensityUtils.dp2px(getContext(), 24) + ((float)animation.getAnimatedValue() * DensityUtils.dp2px(getContext(), 4f));
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Shrinks back from the grown size; trackPadding (2dp) and animPadding (4dp) equal the growth
     * added on press.
     */
    private void animateThumbReleased() {
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbWidth = DensityUtils.dp2px(getContext(), 10) + ((float)animation.getAnimatedValue() * trackPadding);
                thumbHeight = DensityUtils.dp2px(getContext(), 24) + ((float)animation.getAnimatedValue() * animPadding);
                invalidate();

            }
        });
        animator.start();
    }

    //--------------------------------------
    // Listener
    //--------------------------------------

    public void setOnSeekBarChangeListener(SeekBarChangeListener seekBarListener) {
        // Replaces any previous listener; null disables all callbacks.
        this.seekBarListener = seekBarListener;
    }

}
