/*
 * Draws a horizontal progress bar over a black fill, and draws nothing until progress is first
 * set.
 */
package com.cyranor.scan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class VideoProcessView extends View {

    private boolean hasProgress = false;

    //条形的进度画笔和背景画笔
    private Paint progressPaint, backgroundPaint;

    private int progress = 0;

    private float strokeWidth = 5;

    private int progressColor = Color.RED;

    public VideoProcessView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // Stroke width is 4 dp in pixels, so 8 px at density 2.
        strokeWidth = 4 * (getResources().getDisplayMetrics().density);
        progressColor = Color.parseColor("#FF4191");
        initPaints();
    }


    private void initPaints() {

        initProgressPaint();
        initBackgroundPaint();
    }

    private void initBackgroundPaint() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    private void initProgressPaint() {
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
    }


    /**
     * Marks progress as set and schedules a redraw. The value is a percentage.
     */
    public void setCurrentPogress(int progress) {
        hasProgress = true;
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasProgress) return;
        canvas.drawColor(Color.BLACK);
        // Values above 100 are capped, and the field keeps the capped value.
        if (progress >= 100) {
            progress = 100;
        }
        // The bar's right edge sits at progress/100 of the width, so 50 on a 400 px view ends at
        // 200 px. The paint uses stroke style, so the rectangle is drawn as an outline at the
        // stroke width.
        canvas.drawRect(0, 0, progress * 1.0f / 100 * getWidth(), getHeight(), progressPaint);
    }

}
