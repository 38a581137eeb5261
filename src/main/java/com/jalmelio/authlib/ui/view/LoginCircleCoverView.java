/*
 * Draws three stroked circles, small, middle and large, around the view's center, each with its
 * own color and radius from resources. onMeasure stores the size given by the parent's measure
 * specs, and onDraw finds the center from those stored values, so drawing depends on a measure
 * pass having run first.
 */
package com.jalmelio.authlib.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jalmelio.authlib.R;

public class LoginCircleCoverView extends View {
    private int viewWidth;
    private int viewHeight;

    private Paint paint;

    /**
     * One paint, a 1-pixel anti-aliased stroke outline, is reused for all three circles; only its
     * color changes between draws.
     */
    private void initPaint() {
        this.paint = new Paint();
        this.paint.setStrokeWidth(1f);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    public LoginCircleCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The integer division happens before the float conversion, so a width of 301 gives cx
        // 150, not 150.5.
        float cx = this.viewWidth / 2;
        float cy = this.viewHeight / 2;

        // 小
        this.paint.setColor(ContextCompat.getColor(getContext(), R.color.mxauth_login_circle_small));
        canvas.drawCircle(cx, cy, getContext().getResources().getDimension(R.dimen.mxauth_login_circle_radius_small), this.paint);

        // 中
        this.paint.setColor(ContextCompat.getColor(getContext(), R.color.mxauth_login_circle_middle));
        canvas.drawCircle(cx, cy, getContext().getResources().getDimension(R.dimen.mxauth_login_circle_radius_middle), this.paint);

        // 大
        this.paint.setColor(ContextCompat.getColor(getContext(), R.color.mxauth_login_circle_large));
        canvas.drawCircle(cx, cy, getContext().getResources().getDimension(R.dimen.mxauth_login_circle_radius_large), this.paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are used whatever their mode, so the view takes the full size or bound
        // the parent offers.
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(this.viewWidth, this.viewHeight);
    }
}
