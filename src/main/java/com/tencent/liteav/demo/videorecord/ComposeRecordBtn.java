/*
 * Record button drawn in code from one recording flag. When idle it is a filled red disc of the
 * largest radius that fits the view. While recording it is a red ring with a centered red square.
 * startRecord and pauseRecord set the flag and repaint, and isRecording reports it.
 */
package com.tencent.liteav.demo.videorecord;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The record button: a red disc while idle or paused, a red square in a ring while recording.
 */
public class ComposeRecordBtn extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean recording;

    public ComposeRecordBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Made clickable here, so click listeners and pressed state work without setting it in
        // layout.
        setClickable(true);
    }

    public void startRecord() {
        recording = true;
        invalidate();
    }

    public void pauseRecord() {
        recording = false;
        invalidate();
    }

    public boolean isRecording() {
        return recording;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the shorter side, so every shape fits inside the view whatever its aspect.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        paint.setColor(Color.rgb(0xFF, 0x58, 0x4C));
        if (recording) {
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is r/8 wide and centered on radius r - r/8, so it stays inside r; e.g. r
            // 80 draws a 10-px ring spanning radius 65 to 75.
            paint.setStrokeWidth(r / 8);
            canvas.drawCircle(cx, cy, r - r / 8, paint);
            paint.setStyle(Paint.Style.FILL);
            // The square's side is 2r/3, centered; e.g. r 80 gives about 53 px.
            canvas.drawRect(cx - r / 3, cy - r / 3, cx + r / 3, cy + r / 3, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, r, paint);
        }
    }
}
