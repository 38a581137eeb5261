/*
 * Draws its text twice when strokeWidth is positive: first with the paint in stroke style and
 * strokeColor, then normally on top. Both setters invalidate so the next draw picks up the change.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that draws an outline of strokeWidth pixels in strokeColor under its text.
 */
public class CompatOutlinedTextView extends AppCompatTextView {

    private int strokeColor;
    private int strokeWidth;

    public CompatOutlinedTextView(Context context) {
        super(context);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a width of 0 or less the outline pass is skipped and the text draws once.
        if (strokeWidth > 0) {
            int textColor = getCurrentTextColor();
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            // The paint and text color are shared with the normal pass, so style and color go back
            // before the second super.onDraw; its fill then covers the inner half of the stroke.
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColor);
        }
        super.onDraw(canvas);
    }
}
