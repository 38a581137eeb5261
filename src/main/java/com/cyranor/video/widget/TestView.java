/*
 * A FrameLayout that takes vertical drags and scrolls its content between 0 and maxScroll pixels.
 * onInterceptTouchEvent records where the touch went down and takes over mostly vertical moves
 * while the target scroll stays in range. onTouchEvent then scrolls by each move's distance
 * through scrollByClamped and resets the reference Y after each move it handles.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.jallalix.video.util.DensityUtil;

public class TestView extends FrameLayout {

    /**
     * Reference point for computing move deltas, shared by interception and touch handling.
     */
    private float lastTouchY;
    private  float lastTouchX;
    /**
     * Upper scroll limit in pixels, converted from 200dp; it is public, so callers can change it.
     */
    public int maxScroll = DensityUtil.dpToPx(200.0F);

    public TestView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                lastTouchX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is positive when the finger moves up, which scrolls the content up.
                float dy = lastTouchY - event.getY();
                float dx = lastTouchX - event.getX();
                // Moves that are more horizontal than vertical are not claimed as a vertical drag.
                if (Math.abs(dx) > Math.abs(dy)) {
                    return super.onTouchEvent(event);
                }

                if (isScrollInRange(dy)) {
                    return true;
                }

                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastTouchY - event.getY();
                // Taken when the target is in range, or when a move still points toward the
                // range's inside from scrollY; clamping keeps the result within 0..maxScroll.
                if (isScrollInRange(dy) || (dy > 0 && getScrollY() < maxScroll)
                        || (dy < 0 && getScrollY() > 0)) {
                    scrollByClamped((int) dy);
                    lastTouchY = event.getY();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * For example, with maxScroll 600 and scrollY 550, dy 80 gives sum 630, so it scrolls only 50
     * and stops at 600.
     */
    private void scrollByClamped(int dy) {
        int sum = getScrollY() + dy; // 限制在 0 ~ maxScroll 之间
        if (sum >= 0 && sum <= maxScroll) {
            scrollBy(0, dy);
        } else if (sum > maxScroll) {
            scrollBy(0, maxScroll - getScrollY());
        } else if (sum < 0) {
            scrollBy(0, 0 - getScrollY());
        }
    }

    //判断滚动是否在可滚动的范围内
    private boolean isScrollInRange(float dy) {
        Log.v("TestView", "getScrollY() = " + getScrollY() + ",scrollHeight = " + maxScroll);
        // Checks the position after the move, not the current one; for example, scrollY 0 with dy
        // -10 gives -10, which is out of range.
        if (getScrollY() + dy >= 0 && getScrollY() + dy <= maxScroll) {
            //在可移动的区域上下移动
            return true;
        }
        return false;
    }
}
