/*
 * Stand-in for the closed SwipeBackLayout library (com.poxiao.video.finish), which no registry
 * serves. A frame that wraps an activity's content: a horizontal drag that starts within the
 * edge width of the left side and ends past a third of the width finishes the activity.
 */
package com.poxiao.video.finish;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    private Activity activity;
    private boolean enableGesture = true;
    private int edgeWidth;
    private float downX;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeWidth = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    /** Moves the activity's decor content into this layout. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        android.view.View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void setEdgeSize(int size) {
        edgeWidth = size;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = downX <= edgeWidth;
            return false;
        }
        return dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() - downX > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableGesture || !dragging) return super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            getChildAt(0).setTranslationX(Math.max(0, ev.getX() - downX));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            if (action == MotionEvent.ACTION_UP && ev.getX() - downX > getWidth() / 3f && activity != null) {
                activity.finish();
            } else {
                getChildAt(0).setTranslationX(0);
            }
        }
        return true;
    }
}
