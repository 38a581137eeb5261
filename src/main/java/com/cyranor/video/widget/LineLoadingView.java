/*
 * Draws a white bar that widens from the center and fades out, restarting every 800 ms, and keeps
 * scheduling redraws only while visible.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** The buffering line: while visible, a bar grows from the middle to both edges, over and over. */
public class LineLoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float fraction = (SystemClock.uptimeMillis() % 800) / 800f;
        // E.g. 200 ms into a cycle on a 400 px wide view, fraction is 0.25, the bar spans 150 to
        // 250 px and alpha is 191.
        float half = getWidth() / 2f * fraction;
        paint.setAlpha((int) (255 * (1 - fraction)));
        canvas.drawRect(getWidth() / 2f - half, 0, getWidth() / 2f + half, getHeight(), paint);
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }
}
