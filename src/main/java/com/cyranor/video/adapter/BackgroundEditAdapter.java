/*
 * Shows a list of background names in a RecyclerView, loading each thumbnail with Glide from
 * baseUrl joined with the name and labeling the row with the name itself. One selection is kept in
 * selectedIndex: binding shows the mask only on that row, a click moves the index and rebinds the
 * old row, and getSelectedItem reads it back. setItems replaces the list and clears the selection.
 * Every row's tile is sized by the isLargeSize flag given at construction.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyranor.filterlibrary.edit.utils.FitViewHelper;
import com.cyranor.video.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑背景的adapter
 */
public class BackgroundEditAdapter extends RecyclerView.Adapter<BackgroundEditAdapter.BackgroundEditViewHolder> {

    /**
     * -1 means nothing is selected, and getSelectedItem then returns null.
     */
    public int selectedIndex = -1;
    /**
     * The adapter owns this list: the constructor and setItems copy entries into it, so later
     * edits to the caller's list do not reach the adapter.
     */
    private List<String> items = new ArrayList<>();
    private Context context;
    private boolean isLargeSize;
    private String baseUrl;

    public BackgroundEditAdapter(Context context, List<String> items, boolean isLargeSize, String baseUrl) {
        this.context = context;
        this.items.addAll(items);
        this.isLargeSize = isLargeSize;
        this.baseUrl = baseUrl;
    }

    /**
     * The selection is cleared because an old index could point at an unrelated entry, or past the
     * end, of the new list.
     */
    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so every row uses the same layout.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public BackgroundEditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.item_video_bgedit_view, parent, false);

        BackgroundEditViewHolder holder = new BackgroundEditViewHolder(rowView);
        holder.rootLayout = rowView.findViewById(ResourceIds.ViewIds.item_bgedit_root);
        holder.imageView = rowView.findViewById(ResourceIds.ViewIds.item_bgedit_image);
        holder.labelView = rowView.findViewById(ResourceIds.ViewIds.item_bgedit_tx);
        holder.itemLayout = rowView.findViewById(ResourceIds.ViewIds.item_bgedit_layout);
        holder.selectedMask = rowView.findViewById(ResourceIds.ViewIds.item_bgedit_bg);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BackgroundEditViewHolder holder, int position) {
        adjustItemSize(holder);

        // The URL is a plain concatenation with no separator added, e.g. baseUrl "bg/" and item
        // "a.png" load "bg/a.png".
        Glide.with(context).load(baseUrl + items.get(position))
                .apply(new RequestOptions())
                .into(holder.imageView);
        holder.labelView.setText(items.get(position));
        // Only the selected row shows the mask, also after its view is recycled.
        holder.selectedMask.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row that is already selected changes nothing.
                if (selectedIndex == position) {
                    return;
                }
                int preIndex = selectedIndex;
                selectedIndex = position;
                // Rebinds the previously selected row so its mask is hidden; the clicked row's
                // mask is shown directly on the next line rather than through a rebind.
                notifyItemChanged(preIndex, Integer.valueOf(0));
                holder.selectedMask.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sets the tile size on every bind: 46 x 76 dp (width x height) when isLargeSize is true,
     * otherwise 113 x 63 dp, converted to pixels for this device.
     */
    private void adjustItemSize(BackgroundEditViewHolder holder) {
        int maskHeight = FitViewHelper.dpToPx(context, 76f);
        int maskWidth = FitViewHelper.dpToPx(context, 46f);
        if (!isLargeSize) {
            maskWidth = FitViewHelper.dpToPx(context, 113f);
            maskHeight = FitViewHelper.dpToPx(context, 63f);
        }
        ViewGroup.LayoutParams params = holder.itemLayout.getLayoutParams();
        params.width = maskWidth;
        params.height = maskHeight;
        holder.itemLayout.setLayoutParams(params);
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public String getSelectedItem() {
        return selectedIndex == -1 ? null : items.get(selectedIndex);
    }

    class BackgroundEditViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout rootLayout;
        public TextView labelView;
        public View itemLayout;
        public ImageView imageView;
        public ImageView selectedMask;

        public BackgroundEditViewHolder(View itemView) {
            super(itemView);
        }
    }

}
