package com.jallalix.video.presentation.comment.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 未知列表類型使用的空白佔位
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {
    /**
     * You must always forward your constructor to a base class,
     * which is {@link RecyclerView.ViewHolder}'s constructor.
     *
     * @param itemView The view that you inflated in
     *                 {@link RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)}
     */
    public EmptyViewHolder(View itemView) {
        // Wraps a bare View that has no children and binds nothing, so the row stays blank.
        super(itemView);
    }
}
