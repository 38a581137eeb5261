/*
 * Shows a list of clip entities as cover thumbnails with names, sized to the template's
 * orientation, and frames every entry whose name equals selectedName. Selection is kept by name
 * rather than by position, so it carries over through setData whenever the new list holds an entry
 * with that name. A tap sets selectedName, redraws all rows, then passes the entity and its bound
 * position to the listener; setSelectedName moves the frame without a tap.
 */
package com.cyranor.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyranor.video.R;
import netlib.model.entity.EmptyVideoEntity;

import java.util.List;

/**
 * The row of downloadable sceneshot clips; the one whose name is selected is framed, and a tap
 * hands the clip to the listener.
 */
public class SceneshotAdapter extends RecyclerView.Adapter<SceneshotAdapter.SceneshotViewHolder> {

    public interface SceneshotClickListener {
        void onSceneshotClick(EmptyVideoEntity entity, int position);
    }

    private final Context context;
    private List<EmptyVideoEntity> items;
    private final boolean vertical;
    /**
     * Null until a name is set or a row is tapped; while null no row is framed.
     */
    private String selectedName;
    private SceneshotClickListener listener;

    public SceneshotAdapter(Context context, List<EmptyVideoEntity> items, boolean vertical) {
        this.context = context;
        this.items = items;
        this.vertical = vertical;
    }

    public void setData(List<EmptyVideoEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setSelectedName(String name) {
        this.selectedName = name;
        notifyDataSetChanged();
    }

    public void setOnSceneshotClickListener(SceneshotClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public SceneshotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SceneshotViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sceneshot, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SceneshotViewHolder holder, final int position) {
        // getItemCount reports 0 for a null list, so a bind only happens when items is non-null.
        final EmptyVideoEntity entity = items.get(position);
        ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
        // Clips are shown in the template's orientation: 9:16 for vertical templates, 16:9 otherwise.
        params.width = vertical ? params.height * 9 / 16 : params.height * 16 / 9;
        // The same params object is set on both the cover and the selection frame so the frame
        // overlays the cover exactly; e.g. a 160 px tall cover gets width 90 when vertical and 284
        // otherwise, after integer division.
        holder.cover.setLayoutParams(params);
        holder.selected.setLayoutParams(params);
        // The name label takes the cover's width so it lines up under the cover.
        holder.name.getLayoutParams().width = params.width;
        holder.name.setText(entity.name);
        // Matching uses equals on the name, so entries sharing a name are framed together and an
        // entity with a null name is never framed.
        holder.selected.setVisibility(entity.name != null && entity.name.equals(selectedName) ? View.VISIBLE : View.GONE);
        if (entity.cover != null) {
            Glide.with(context.getApplicationContext()).load(entity.cover.url).into(holder.cover);
        } else {
            // Loading null still goes through Glide, which clears whatever a recycled holder's
            // cover showed for its previous row.
            Glide.with(context.getApplicationContext()).load((String) null).into(holder.cover);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frame moves before the listener runs; position is the one captured when this
                // row was bound.
                selectedName = entity.name;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSceneshotClick(entity, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    static class SceneshotViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final View selected;
        final TextView name;

        SceneshotViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.sceneshot_cover);
            selected = itemView.findViewById(R.id.sceneshot_selected);
            name = itemView.findViewById(R.id.sceneshot_name);
        }
    }
}
