/*
 * Turns raw touches on a RecyclerView into item tap and long-press callbacks by feeding each
 * intercepted event to a GestureDetector. The detector finds the child view under the touch point
 * and reports it, with its layout position, to the OnItemClickListener.
 */
package com.tencent.liteav.demo.youyoung.music.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerViewClickListener implements RecyclerView.OnItemTouchListener {

    /**
     * The return value of onItemClick decides whether the tap is consumed; a long press is never
     * consumed.
     */
    public interface OnItemClickListener {
        public boolean onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    private GestureDetector mGestureDetector;
    private OnItemClickListener mListener;

    public RecyclerViewClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // Touches that land between children, or arrive with no listener set, report
                // nothing and are not consumed.
                if (childView != null && mListener != null) {
                    return mListener.onItemClick(childView, recyclerView.getChildLayoutPosition(childView));
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && mListener != null) {
                    mListener.onItemLongClick(childView, recyclerView.getChildLayoutPosition(childView));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning true takes over the gesture: the touched child receives a cancel instead of
        // its own up event, and later events go to onTouchEvent, which ignores them.
        if (mGestureDetector.onTouchEvent(e)) {
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
