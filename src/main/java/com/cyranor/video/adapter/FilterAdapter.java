/*
 * Lists filters in a RecyclerView with one selected entry, marked by a mask, a check icon and the
 * selected text color. Position 0 always shows the built-in "original" image and label, while
 * later positions take their icon and name from the FilterInfo list. A click stores the new index
 * in selectedIndex and rebinds the old and new rows so their marks update. It then reports the
 * FilterInfo at that position to the listener.
 */
package com.cyranor.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.ResourceIds;

import java.util.List;

import netlib.image.UniversalImageView;
import netlib.model.entity.FilterInfo;

/**
 * Filter适配器
 */

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private Context context;
    /**
     * Starts at 0, so the "original" entry at position 0 is shown as selected until another row is
     * clicked.
     */
    private int selectedIndex; // 当前选中的item的下标
    private List<FilterInfo> filters;
    private OnFilterSelectListener listener;
    /**
     * Passed with each icon to setImageUrlWithCorners; the field starts at 0.
     */
    private int thumbSize = 0;

    /**
     * 滤镜选中回调
     */
    public interface OnFilterSelectListener {
        void onFilterSelected(FilterInfo filter, int position);
    }


    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.item_video_filter_view, parent, false);
        FilterViewHolder holder = new FilterViewHolder(rowView);
        holder.rootLayout = rowView.findViewById(ResourceIds.ViewIds.item_filter_root);
        holder.nameView = rowView.findViewById(ResourceIds.ViewIds.item_filter_name);
        holder.imageView = rowView.findViewById(ResourceIds.ViewIds.item_filter_image);
        holder.checkView = rowView.findViewById(ResourceIds.ViewIds.item_filter_check);
        holder.maskView = rowView.findViewById(ResourceIds.ViewIds.item_filter_mask);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        // 第一个是原图
        if (position == 0) {
            holder.imageView.setImageResource(ResourceIds.DrawableIds.filter_none);
            holder.nameView.setText("原图");
            // When position 0 is the selected row, the selection block below overwrites this
            // color.
            holder.nameView.setTextColor(context.getResources().getColor(ResourceIds.ColorIds.video_editor_filter_unselect_color));
        } else {
            // Entry 0 of filters is never displayed, yet the click handler still passes it to the
            // listener when position 0 is chosen.
            holder.imageView.setImageUrlWithCorners(filters.get(position).icon, thumbSize);
            holder.nameView.setText(filters.get(position).name);
        }

        // Both branches set the mask, the check and the color, so a recycled view never keeps the
        // marks of its previous row.
        if (position == selectedIndex) {
            holder.maskView.setVisibility(View.VISIBLE);
            holder.checkView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(context.getResources().getColor(ResourceIds.ColorIds.video_editor_filter_selected_color));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(ResourceIds.ColorIds.video_editor_filter_unselect_color));
            holder.maskView.setVisibility(View.GONE);
            holder.checkView.setVisibility(View.GONE);
        }

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == position) {
                    return;
                }
                int preIndex = selectedIndex; // 选中了不同的滤镜效果
                selectedIndex = position;
                // The payload 0 asks for a partial rebind, but this adapter only overrides the
                // two-argument onBindViewHolder, so both rows are fully rebound.
                notifyItemChanged(preIndex, Integer.valueOf(0));
                notifyItemChanged(position, Integer.valueOf(0));
                if (listener != null) {
                    // Called after both rows are refreshed, with the position captured when this
                    // row was bound.
                    listener.onFilterSelected(filters.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so every row shares one layout.
        return super.getItemViewType(position);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout rootLayout;
        public UniversalImageView imageView;
        public TextView nameView;
        public View maskView;
        public ImageView checkView;

        public FilterViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0: filters.size();
    }
}
