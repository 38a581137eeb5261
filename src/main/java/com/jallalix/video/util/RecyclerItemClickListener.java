/*
 * Registered as a RecyclerView item touch listener, it passes each intercepted event that lands on
 * a row to a GestureDetector. When the detector reports a completed single tap, onItemClick gets
 * the row and its adapter position, and the callback's result decides whether the RecyclerView
 * intercepts the gesture. Long presses are reported from inside the detector.
 */
package com.jallalix.video.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Turns taps and long presses on a RecyclerView's rows into item positions. */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        boolean onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final GestureDetector detector;
    private final ItemClickCallback callback;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, ItemClickCallback callback) {
        this.callback = callback;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes detector.onTouchEvent return true on the up event of a tap,
                // which is what triggers onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The row is found again from the press coordinates, so a press outside any row
                // reports nothing.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && RecyclerItemClickListener.this.callback != null) {
                    // During layout changes the adapter position can be RecyclerView.NO_POSITION,
                    // so callbacks must handle -1.
                    RecyclerItemClickListener.this.callback.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The row and callback are checked before the detector is fed, so events outside rows
        // never reach the detector.
        if (child != null && callback != null && detector.onTouchEvent(e)) {
            // A true result makes the RecyclerView take over the gesture from the row; false
            // leaves the touch with the row.
            return callback.onItemClick(child, rv.getChildAdapterPosition(child));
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
