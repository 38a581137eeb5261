/*
 * Stand-in for the scroll helper of the closed short-video UI kit (com.duanqu.qupaicustomui),
 * which no registry serves: a RecyclerView scroll listener that tells when the list shows its
 * first or its last item (by adapter position), or neither.
 */
package com.duanqu.qupaicustomui.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewScrollHelper extends RecyclerView.OnScrollListener {

    public interface OnScrollPositionChangedListener {
        void onScrollToTop();

        void onScrollToBottom();

        void onScrollToUnknown(boolean atStart, boolean atEnd);

        void scroll();
    }

    private final OnScrollPositionChangedListener listener;

    public RecycleViewScrollHelper(OnScrollPositionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        listener.scroll();
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(manager instanceof LinearLayoutManager) || adapter == null || adapter.getItemCount() == 0) return;
        LinearLayoutManager layout = (LinearLayoutManager) manager;
        boolean atStart = layout.findFirstCompletelyVisibleItemPosition() == 0;
        boolean atEnd = layout.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1;
        if (atEnd) {
            listener.onScrollToBottom();
        } else if (atStart) {
            listener.onScrollToTop();
        } else {
            listener.onScrollToUnknown(atStart, atEnd);
        }
    }
}
