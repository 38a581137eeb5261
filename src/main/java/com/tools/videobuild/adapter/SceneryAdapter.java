/*
 * Shows a grid of LottieEntity templates, 4 columns in landscape and 3 in portrait, with cell size
 * derived from the screen width. Each cell shows a Glide-loaded preview, a name, and a selected
 * icon and mask. A click toggles the tapped entity, clears the previously selected one, and posts
 * the entity, position and source through EventDispatcher. updateSelection marks items found in a
 * LottieSequence. Selection lives in each entity's selected field plus selectedPosition, the last
 * clicked or matched index.
 */
package com.tools.videobuild.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jallalix.video.util.DensityUtil;
import com.tools.videobuild.LottieSequence;
import com.tools.videobuild.ResourceIds;
import com.tools.videobuild.event.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

import netlib.model.entity.LottieEntity;

/**
 * 模板列表适配器
 */
public class SceneryAdapter extends RecyclerView.Adapter<SceneryAdapter.SceneryViewHolder> {

    private Context context;
    private List<LottieEntity> items = new ArrayList<>();
    private boolean isLandscape;
    private int selectedPosition = -1;
    /**
     * Public, so the grid's layout manager can use the same column count as the width calculation.
     */
    public int spanCount;
    /**
     * Passed unchanged with each click event.
     */
    private int source;

    /**
     * Cell width in px, computed once in the constructor.
     */
    private int itemWidth; //单个view宽

    public SceneryAdapter(Context context, boolean isLandscape, int source) {
        this.context = context;
        this.isLandscape = isLandscape;
        this.spanCount = isLandscape ? 4 : 3;
        this.source = source;
        int roundness = 9;
        // Reserved horizontal space in dp: 35 per column in landscape, or 9 per column plus 27 in
        // portrait. For example, 4 landscape columns give 140 dp and 3 portrait columns give 54
        // dp.
        int spaceW = spanCount * 35;
        if (!isLandscape) {
            spaceW = roundness * spanCount + 27;
        }
        int widthS = DensityUtil.getScreenWidth();
        if (isLandscape) {
            // Both branches compute (screen width - reserved px) / columns; e.g. 1080 px with 54
            // dp at 3x density (162 px) gives (1080 - 162) / 3 = 306 px.
            itemWidth = (int) ((widthS - DensityUtil.dp2px(spaceW)) * 1.0f / spanCount);
        } else {
            itemWidth = (int) ((widthS - DensityUtil.dp2px(spaceW)) * 1.0f / spanCount);
        }
    }

    /**
     * Appends to the existing items and refreshes the whole list.
     */
    public void addItems(ArrayList<LottieEntity> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(List<LottieEntity> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SceneryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.scenery_shot_item_view, parent, false);
        SceneryViewHolder holder = new SceneryViewHolder(view);
        holder.selectedIcon = view.findViewById(ResourceIds.ViewIds.sceneryshot_item_selected);
        holder.previewImage = view.findViewById(ResourceIds.ViewIds.sceneryshot_item_preview);
        holder.maskView = view.findViewById(ResourceIds.ViewIds.sceneryshot_item_mask);
        holder.nameText = view.findViewById(ResourceIds.ViewIds.sceneryshot_item_name);
        holder.itemRoot = view.findViewById(ResourceIds.ViewIds.item_root);
        // This cast requires item_root's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.itemRoot.getLayoutParams();

        if (isLandscape) {
            layoutParams.width = itemWidth;
            // Landscape keeps the layout's own height and scales it by 16/9, independent of width;
            // e.g. 90 becomes 160.
            layoutParams.height = (int) (layoutParams.height * 16.0 / 9);
        } else {
            layoutParams.width = itemWidth;
            // Portrait height is derived from the width at 9/16; e.g. 306 wide gives 172 high.
            layoutParams.height = (int) (layoutParams.width * 9.0 / 16);
        }

        holder.itemRoot.setLayoutParams(layoutParams);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SceneryViewHolder holder, int position) {
        final LottieEntity entity = items.get(position);
        // The icon is preferred for the preview, with url used only when icon is empty.
        if (!TextUtils.isEmpty(entity.icon)) {
            Glide.with(context).load(entity.icon).into(holder.previewImage);
        } else {
            Glide.with(context).load(entity.url).into(holder.previewImage);
        }

        holder.nameText.setText(entity.name);
        // Bind restores visibility and icon background from entity.selected, because holders are
        // recycled between items.
        if (entity.selected) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.maskView.setVisibility(View.VISIBLE);
            holder.selectedIcon.setBackgroundResource(ResourceIds.DrawableIds.icon_selected);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);
            holder.selectedIcon.setBackgroundResource(ResourceIds.DrawableIds.icon_notselected);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old selection is cleared only when it is a different item; tapping the same
                // item just toggles it.
                if (selectedPosition >= 0 && selectedPosition != position) {
                    items.get(selectedPosition).selected = false;
                    notifyItemChanged(selectedPosition);
                }

                entity.selected = !entity.selected;
                if (entity.selected) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                    holder.maskView.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedIcon.setVisibility(View.GONE);
                    holder.maskView.setVisibility(View.GONE);
                }
                // This stays set even when the tap deselects, so a later tap elsewhere redoes an
                // already-cleared flag.
                selectedPosition = position;

                // An event is posted on every tap, for both selecting and deselecting.
                EventDispatcher.getInstance().postEntityEvent(entity, position, source);
            }
        });
    }

    public void updateSelection(LottieSequence sequence) {
        if (sequence == null) {
            return;
        }
        List<LottieEntity> entities = sequence.entities;
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // The sequence's loop flag becomes the selected value of every match, so true selects and
        // false deselects.
        boolean loop = sequence.loop;
        if (items == null || items.size() <= 0) {
            return;
        }
        for (LottieEntity entity : entities) {
            // Matching uses LottieEntity.equals, so results depend on how that class defines
            // equality.
            int index = items.indexOf(entity);
            if (index != -1) {
                items.get(index).selected = loop;
                // With several matches, selectedPosition ends at the last one found.
                selectedPosition = index;
                notifyItemChanged(index);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class SceneryViewHolder extends RecyclerView.ViewHolder {

        public ImageView selectedIcon;
        public ImageView previewImage;
        public View maskView;
        private TextView nameText;
        //layout 布局
        private View itemRoot;

        public SceneryViewHolder(View itemView) {
            super(itemView);
        }
    }
}
