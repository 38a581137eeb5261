/*
 * ViewPager that stops handling touch while smooth is false: it neither intercepts nor consumes
 * events, so swipes do not change pages.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class SmoothViewpager extends ViewPager {

    /**
     * Defaults to false, so swipe paging stays off until setSmooth(true) is called.
     */
    boolean smooth = false;

    public SmoothViewpager(@NonNull Context context) {
        super(context);

    }

    public SmoothViewpager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(smooth){
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(smooth) {
            return super.onTouchEvent(ev);
        }

        return false;
    }
}
