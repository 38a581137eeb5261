/*
 * Makes the horizontal ViewPager page up and down through two parts that work together. The
 * transformer installed by the constructor cancels each page's horizontal offset and moves the
 * page down by the same fraction. Each touch event has its x and y swapped and rescaled before the
 * base class sees it, so a vertical swipe reads as a horizontal one. A transformer passed in later
 * is wrapped and runs after the shift. The listener from the contract is only stored.
 */
package com.jallalix.video.common.view.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.jallalix.video.common.contract.ChildViewContract;

/**
 * A ViewPager that pages up and down: each page is moved from the horizontal slot to the vertical
 * one, and touches are handed to the pager with x and y swapped. A caller's page transformer
 * still runs after the move.
 */
public class VerticalViewPager extends ViewPager implements ChildViewContract.ChildViewController {

    private ChildViewContract.ChildViewListener childViewListener;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing null still installs the shifting wrapper, so pages stack vertically even if no
        // caller ever sets a transformer.
        setPageTransformer(false, null);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        // The caller's reverseDrawingOrder is ignored and true is always passed to the base class.
        super.setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Example: at position 1 the base class draws the page one width to the right;
                // -width cancels that, and height * 1 puts the page directly below the current
                // one.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
                if (transformer != null) transformer.transformPage(page, position);
            }
        });
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float w = getWidth(), h = getHeight();
        // The swap is proportional: y as a fraction of height becomes x as a fraction of width,
        // and the reverse. On a 1080x1920 view a touch at (270, 480) becomes (480/1920*1080 = 270,
        // 270/1080*1920 = 480). The event is changed in place.
        ev.setLocation(ev.getY() / h * w, ev.getX() / w * h);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // A second swap restores the original coordinates (the mapping is its own inverse),
        // because the same event goes on to children when the pager does not intercept.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    @Override
    public void setOnChildViewListener(ChildViewContract.ChildViewListener listener) {
        childViewListener = listener;
    }

    @Override
    public void onStateChanged(int state) {
    }
}
