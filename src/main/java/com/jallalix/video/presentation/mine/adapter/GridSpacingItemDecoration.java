/*
 * Sets the spacing around the cells of a grid RecyclerView. Each cell gets half the spacing above
 * it. Its left and right insets depend on which span column it starts in (0, 1 or 2) and how many
 * spans it covers. When the first item is laid out in a multi-column grid, the code also walks
 * forward through the adapter positions to count how many items share the first row, and stores
 * that count in rowItemCount.
 */
package com.jallalix.video.presentation.mine.adapter;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spanSpacing;
    private int spacing;

    private int rowItemCount = 1;

    public GridSpacingItemDecoration( int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        // Integer division, for example spacing 12 with spanCount 3 gives 4; a spanCount of 0
        // throws ArithmeticException here.
        spanSpacing = spacing / spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // These defaults of one span at column 0 apply when the layout manager is not a
        // GridLayoutManager.
        int spanSize = 1, index = 0, position = layoutParams.getViewLayoutPosition();
        if (layoutParams instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) layoutParams;
            spanSize = lp.getSpanSize();
            index = lp.getSpanIndex();
            Log.i("MX", "100spanSize" + spanSize + "index" + index);
            // Counting starts only on the first item. Each pass counts one item and moves to the
            // next position until that position's span index is back at 0 or the last item is
            // reached. For example, with 3 columns and single-span items, positions 1 and 2 have
            // indices 1 and 2 and position 3 has index 0, so countSpan ends at 3.
            if (index == 0 && spanCount > 1 && position == 0) {
                // count the items that share the first row
                int span = 0, p = position, countSpan = 0;
                do {
                    countSpan++;
                    if (p < state.getItemCount() - 1) {
                        p++;
                        span = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanIndex(p, spanCount);
                    } else {
                        span = 0;
                    }
                } while (span != 0);
                if (position == 0) {
                    rowItemCount = countSpan;
                }
            }
        }
        // For out-of-range span values the method returns early and outRect keeps whatever it
        // held, so no offsets are applied.
        if ( spanSize < 1 || index < 0 || spanSize > spanCount) {
            return;
        }

        final int halfSpacing = spacing / 2;
        // A cell in column 0 always gets the full left spacing. Its right inset grows with its
        // width: none for 1 span, half for 2 spans, and full for 3 spans, which covers the whole
        // row.
        if (index == 0) {
            if (spanSize == 3) {
                outRect.set(spacing, halfSpacing, spacing, 0);
            } else if (spanSize == 2) {
                outRect.set(spacing, halfSpacing, spacing / 2, 0);
            } else {
                outRect.set(spacing, halfSpacing, 0, 0);
            }
        } else if (index == 1) {
            // A 2-span cell starting at column 1 falls through without calling set, so outRect is
            // left as passed in.
            if (spanSize != 2) {
                outRect.set(spacing / 2, halfSpacing, spacing / 2, 0);
            }
        } else if (index == 2) {
            outRect.set(0, halfSpacing, spacing, 0);
        }
    }
}
