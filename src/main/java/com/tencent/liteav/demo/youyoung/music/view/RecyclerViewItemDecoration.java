/*
 * Reserves a strip below each list item equal to the divider's intrinsic height, at least 1 px.
 * The divider is drawn into that strip across the list's width minus its left and right padding.
 * getItemOffsets and onDraw use the same height, so the drawing exactly fills the reserved space.
 */
package com.tencent.liteav.demo.youyoung.music.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Draws the given divider under each row of a vertical list. */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;

    public RecyclerViewItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getIntrinsicHeight returns -1 for drawables without a size, so max clamps it to a 1-px
        // strip.
        outRect.set(0, 0, 0, Math.max(1, mDivider.getIntrinsicHeight()));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int h = Math.max(1, mDivider.getIntrinsicHeight());
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Each divider starts at the child's bottom edge, the top of its reserved strip.
            int top = child.getBottom();
            mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + h);
            mDivider.draw(c);
        }
    }
}
