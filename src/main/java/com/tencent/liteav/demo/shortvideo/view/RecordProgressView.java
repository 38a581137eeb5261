/*
 * Draws recording progress as a red bar whose length is progress over maxDuration of the view
 * width. It adds a 2-px white mark at each finished clip's end and one at minDuration. setProgress
 * moves the bar and clipComplete stores the current progress as a clip boundary. deleteLast drops
 * the newest boundary and rewinds progress to the one before it, and each of these three repaints.
 */
package com.tencent.liteav.demo.shortvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Record progress: the recorded parts as one bar with a gap after each finished part, and a mark
 * at the minimum duration.
 */
public class RecordProgressView extends View {
    private final Paint paint = new Paint();
    /**
     * End times in ms of finished clips, in completion order; deleteLast relies on the newest
     * being last.
     */
    private final List<Integer> clipEnds = new ArrayList<>();
    private int maxDuration = 16000, minDuration = 3000, progress;

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxDuration(int ms) {
        maxDuration = ms;
    }

    public void setMinDuration(int ms) {
        minDuration = ms;
    }

    /** Total recorded time in ms. */
    public void setProgress(int ms) {
        progress = ms;
        invalidate();
    }

    public void clipComplete() {
        clipEnds.add(progress);
        invalidate();
    }

    public void deleteLast() {
        if (!clipEnds.isEmpty()) {
            clipEnds.remove(clipEnds.size() - 1);
        }
        // Rewinds to the previous clip's end, or to 0 when none remain; e.g. ends [2000, 5000]
        // become [2000] and progress becomes 2000.
        progress = clipEnds.isEmpty() ? 0 : clipEnds.get(clipEnds.size() - 1);
        invalidate();
    }

    /**
     * Resets state without invalidate, so the old bar stays on screen until the next repaint.
     */
    public void release() {
        clipEnds.clear();
        progress = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        paint.setColor(Color.rgb(0xFF, 0x58, 0x4C));
        // Width is scaled by progress/maxDuration; e.g. a 1000-px view at 4000 of 16000 ms fills
        // 250 px.
        canvas.drawRect(0, 0, w * progress / maxDuration, h, paint);
        paint.setColor(Color.WHITE);
        for (int end : clipEnds) {
            float x = w * end / maxDuration;
            // Each mark is 2 px wide and ends at the boundary, so it sits just left of it.
            canvas.drawRect(x - 2, 0, x, h, paint);
        }
        float min = w * minDuration / maxDuration;
        canvas.drawRect(min - 2, 0, min, h, paint);
    }
}
