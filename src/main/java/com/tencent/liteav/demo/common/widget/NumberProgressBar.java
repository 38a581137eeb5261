/*
 * A custom view that keeps a max and a clamped progress and redraws on each change. The bar is
 * drawn in three pieces in one line: a coloured reached part, the percentage text, then a grey
 * rest.
 */
package com.tencent.liteav.demo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar that draws its progress with the percentage after it.
 */
public class NumberProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        // A max of zero or less is ignored, so onDraw never divides by zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        // Values outside 0..max are clamped, e.g. 150 with max 100 becomes 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division rounds down: progress 37 with max 200 gives 18%.
        String text = progress * 100 / max + "%";
        float textWidth = paint.measureText(text);
        // The text width is taken out first so that the text and the bar fit inside the padding
        // together.
        float barWidth = getWidth() - textWidth - getPaddingLeft() - getPaddingRight();
        float cy = getHeight() / 2f;
        float reached = getPaddingLeft() + barWidth * progress / max;
        paint.setStrokeWidth(4);
        paint.setColor(Color.rgb(0xFF, 0x58, 0x4C));
        canvas.drawLine(getPaddingLeft(), cy, reached, cy, paint);
        canvas.drawText(text, reached + 4, cy - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(Color.LTGRAY);
        // The grey part starts 8 px after the reached end: the 4 px gap before the text, the text,
        // then 4 px after it.
        canvas.drawLine(reached + textWidth + 8, cy, getWidth() - getPaddingRight(), cy, paint);
    }
}
