/*
 * Scroll listener that calls onLoadMore, which subclasses override, when a RecyclerView comes to
 * rest with its last item visible. onScrolled records the last visible adapter position for the
 * attached layout manager. onScrollStateChanged compares that position with the item count once
 * scrolling stops. The two share lastVisiblePosition, so detection relies on a scroll having
 * updated it first.
 */
package com.jallalix.video.presentation.search.adapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class OnRcvScrollListener extends RecyclerView.OnScrollListener {

    public enum LAYOUT_MANAGER_TYPE {
        LINEAR,
        GRID,
        STAGGERED_GRID
    }

    /**
     * Detected on the first scroll and then cached, so a layout manager swapped in later is not
     * noticed.
     */
    protected LAYOUT_MANAGER_TYPE layoutType;

    private int lastVisiblePosition;

    private int lastPositions[];

    private String tag = getClass().getSimpleName();

    private int scrollState = 0;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutType == null) {
            // GridLayoutManager extends LinearLayoutManager, so a grid matches this first branch;
            // both answer findLastVisibleItemPosition the same way.
            if (layoutManager instanceof LinearLayoutManager) {
                layoutType = LAYOUT_MANAGER_TYPE.LINEAR;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutType = LAYOUT_MANAGER_TYPE.GRID;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
            } else {
                // Any other layout manager fails on its first scroll.
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are " +
                                "LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }
        switch (layoutType) {
            case LINEAR:
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case GRID:
                lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // Sized to the span count once and reused on every scroll.
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                lastVisiblePosition = findMaxPosition(lastPositions);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        scrollState = newState;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // Fires only when scrolling has stopped, children are laid out and the last visible
        // position has reached the final item, e.g. 30 items with last visible 29 gives 29 >= 29.
        if (visibleItemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition >= totalItemCount - 1) {
            onLoadMore();
        }
    }

    private int findMaxPosition(int[] lastPositions) {
        // Greatest position over all spans; spans showing 27, 29 and 28 give 29. Needs at least
        // one span.
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Does nothing here; subclasses override it to fetch more items.
     */
    public void onLoadMore(){
    }
}
