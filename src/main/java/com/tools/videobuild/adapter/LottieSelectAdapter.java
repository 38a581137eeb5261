/*
 * Shows Lottie templates as cards, each sized from the screen width and the span count and kept at
 * a 16:9 ratio. Each card shows a Glide-loaded preview, a name, a section count, a duration, an
 * orientation icon and a check mark. A click on the row toggles its selection, clears the earlier
 * selected row, and reports the click through OnItemClickListener. A click on the card itself
 * opens a VideoDialog.
 */
package com.tools.videobuild.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jallalix.video.util.DensityUtil;
import com.tools.videobuild.ResourceIds;
import com.tools.videobuild.dialog.VideoDialog;

import java.util.ArrayList;
import java.util.List;

import netlib.model.entity.LottieEntity;

public class LottieSelectAdapter extends RecyclerView.Adapter {

    private List<LottieEntity> items = new ArrayList<>();
    private Context context;
    /**
     * Public, but it is used only when the constructor computes itemWidth, so changing it later
     * does not resize the cards.
     */
    public int spanCount = 2;
    private int itemWidth;
    private LayoutInflater inflater;
    private int selectedPosition = -1;
    OnItemClickListener listener;

    public LottieSelectAdapter(Context context) {
        this.context = context;
        // 48dp is taken from the screen width, and the result is cut to an int before the integer
        // division. If the screen width is 1080 and dp2px(48) gives 144, then (1080 - 144) / 2 =
        // 468.
        itemWidth = (int) (DensityUtil.getScreenWidth()
                - DensityUtil.dp2px(48.0F) * 1.0F) / spanCount;
        inflater = LayoutInflater.from(context);
    }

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
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((LottieViewHolder) holder, position);
    }

    @NonNull
    public LottieViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row.
        View view = inflater.inflate(ResourceIds.LayoutIds.lottie_select_item_view, parent, false);
        LottieViewHolder viewHolder = new LottieViewHolder(view);
        viewHolder.orientationView = view.findViewById(ResourceIds.ViewIds.lottie_select_item_orientation);
        viewHolder.previewView = view.findViewById(ResourceIds.ViewIds.lottie_select_item_preview);
        viewHolder.checkView = view.findViewById(ResourceIds.ViewIds.lottie_select_item_chcek);
        viewHolder.pauseView = view.findViewById(ResourceIds.ViewIds.lottie_select_item_pause);
        viewHolder.durationView = view.findViewById(ResourceIds.ViewIds.lottie_select_item_duration);
        viewHolder.segmentView = view.findViewById(ResourceIds.ViewIds.lottie_select_item_segment);
        viewHolder.nameView = view.findViewById(ResourceIds.ViewIds.lottie_select_item_name);
        viewHolder.cardView = view.findViewById(ResourceIds.ViewIds.lottie_select_item_card);
        // This cast requires the card's parent in the layout to be a LinearLayout. Otherwise it
        // throws a ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.cardView.getLayoutParams();
        params.width = itemWidth;
        // The height is width × 9/16, cut to an int. For example, 468 × 9 / 16 = 263.25, which
        // becomes 263.
        params.height = (int) (params.width * 9D / 16D);
        viewHolder.cardView.setLayoutParams(params);
        return viewHolder;
    }

    public void bindItem(@NonNull LottieViewHolder holder, int position) {
        LottieEntity entity = items.get(position);
        // The same drawable is used while loading and on failure.
        Glide.with(context).load(entity.icon).placeholder(ResourceIds.DrawableIds.neterror_tip).error(ResourceIds.DrawableIds.neterror_tip).into(holder.previewView);
        holder.nameView.setText(entity.name);
        updateSelectedIcon(entity, holder);
        holder.segmentView.setText(String.valueOf(entity.section));
        // At most the first four characters of the duration string are kept, then "S" is added.
        // For example, "12.345" shows as "12.3S" and "5.0" shows as "5.0S".
        holder.durationView.setText((entity.duration.length() > 4 ? entity.duration.substring(0, 4) : entity.duration) + "S");
        // A vertical value of 1 picks screen_land, and any other value picks screen_port.
        holder.orientationView.setImageResource(entity.vertical == 1 ? ResourceIds.DrawableIds.screen_land : ResourceIds.DrawableIds.screen_port);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The earlier row is cleared and redrawn unless it is this row, so a repeat click
                // toggles this row instead.
                if (selectedPosition >= 0 && selectedPosition != position) {
                    items.get(selectedPosition).selected = false;
                    notifyItemChanged(selectedPosition);
                }
                entity.selected = !entity.selected;
                selectedPosition = position;
                if (listener != null) {
                    // The listener gets the entity after the toggle, so its selected flag may be
                    // false.
                    listener.onItemClick(entity, position);
                }
                // This row is redrawn directly, without notifyItemChanged.
                updateSelectedIcon(entity, holder);
            }
        });
        // The card has its own click listener, so taps on the card open the dialog and do not
        // reach the row listener above.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // icon is passed as both of the first two arguments. The last argument is true
                // only when vertical equals 2.
                new VideoDialog(context, entity.icon, entity.icon, entity.vertical == 2).show();
            }
        });
    }

    private void updateSelectedIcon(LottieEntity entity, LottieViewHolder holder) {
        if (entity.selected) {
            holder.checkView.setBackgroundResource(ResourceIds.DrawableIds.icon_selected);
        } else {
            holder.checkView.setBackgroundResource(ResourceIds.DrawableIds.icon_notselected);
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


    /**
     * Its view fields are set by createItemHolder.
     */
    static class LottieViewHolder extends RecyclerView.ViewHolder {

        public ImageView orientationView;
        public ImageView previewView;
        public ImageView checkView;
        public ImageView pauseView;
        public TextView durationView;
        public TextView nameView;
        public TextView segmentView;
        public CardView cardView;

        public LottieViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(LottieEntity entity, int position);
    }
}
