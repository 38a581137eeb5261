/*
 * Image view that paints a partly transparent black mask over its image whenever it is not
 * selected.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class SelectImageView extends AppCompatImageView {
    private int maskColor = Color.parseColor("#99000000");
    Paint paint = new Paint();
    public SelectImageView(Context context) {
        super(context);
    }

    public SelectImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing transparent over the image with the default blend mode leaves it unchanged, so a
        // selected view shows the plain image.
        if (isSelected()) {
            canvas.drawColor(Color.TRANSPARENT);
        } else {
            canvas.drawColor(maskColor);
        }
    }

}
