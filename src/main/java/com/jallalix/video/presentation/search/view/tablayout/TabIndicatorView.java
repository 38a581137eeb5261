/*
 * Lays tabs out horizontally and draws a bar under them in dispatchDraw, after the children. The
 * bar's place comes from two fields: position, the index of the left tab, and offset, the fraction
 * of the way to the next tab. updateIndicatorOffset sets both and redraws, which suits a pager's
 * scroll callbacks. moveIndicatorTo animates the same pair from the current spot to a target tab.
 */
package com.jallalix.video.presentation.search.view.tablayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.widget.LinearLayout;

import com.jallalix.video.presentation.search.view.tablayout.interpolator.EaseInOutInterpolator;

/**
 * The row of tabs inside TabLayout, with a bar under the current tab. While the pager scrolls the
 * bar slides between the centres of two neighbouring tabs.
 */
public class TabIndicatorView extends LinearLayout {
    /**
     * The paint draws a solid colour until setIndicatorColors supplies at least two colours, at
     * which point a gradient shader is attached.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorWidth;
    private int indicatorHeight;
    private int[] colors;
    /**
     * Index of the child the bar starts from.
     */
    private int position;
    /**
     * Fraction from 0 to 1 of the way to the next child's centre.
     */
    private float offset;

    public TabIndicatorView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    /**
     * This does not invalidate, so the new colour shows at the next redraw.
     */
    public void setIndicatorColor(int color) {
        paint.setColor(color);
    }

    /**
     * An array of fewer than two colours, or null, leaves the bar in the solid paint colour.
     */
    public void setIndicatorColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /**
     * This does not invalidate; the width applies at the next draw and is centred on the tab's
     * centre.
     */
    public void setIndicatorWidth(int width) {
        indicatorWidth = width;
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
    }

    public void setIndicatorPosition(int position) {
        updateIndicatorOffset(position, 0f);
    }

    public void updateIndicatorOffset(int position, float offset) {
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    /** Slides the bar from the current tab to position. */
    public void moveIndicatorTo(final int target) {
        // The animation starts from the fractional spot, so a move begun mid-scroll at 0.4
        // continues from there rather than jumping back to tab 0.
        final float from = position + offset;
        ValueAnimator animator = ValueAnimator.ofFloat(from, target);
        animator.setInterpolator(new EaseInOutInterpolator() {
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // The animated value is split into index and fraction: 1.3 becomes position 1 and
                // offset 0.3.
                updateIndicatorOffset((int) value, value - (int) value);
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A position with no child, such as an index past the last tab, draws no bar.
        View current = getChildAt(position);
        if (current == null) {
            return;
        }
        View next = getChildAt(position + 1);
        float center = (current.getLeft() + current.getRight()) / 2f;
        // The last tab has no neighbour, so any offset is ignored there.
        if (next != null) {
            // The centre is interpolated linearly. With the current centre at 100, the next at 300
            // and an offset of 0.25, the bar centre is 100 + 0.25 × 200 = 150.
            center += offset * ((next.getLeft() + next.getRight()) / 2f - center);
        }
        float left = center - indicatorWidth / 2f;
        float right = center + indicatorWidth / 2f;
        if (colors != null && colors.length > 1) {
            // The gradient spans exactly the bar's width and is rebuilt on each draw to follow the
            // bar's new place.
            paint.setShader(new LinearGradient(left, 0, right, 0, colors, null, Shader.TileMode.CLAMP));
        }
        // The bar sits on the bottom edge of this view and is indicatorHeight pixels tall.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
    }
}
