/*
 * Shows mode templates with a name, a creation time cut to 11 characters, a preview button and a
 * use button. The preview button opens the entity's demo in a VideoDialog, or shows a toast when
 * there is no demo. The use button passes the entity and its position to OnModeClickListener. The
 * first items are copied in by the constructor, and addModes appends more.
 */
package com.tools.videobuild.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tools.videobuild.ResourceIds;
import com.tools.videobuild.dialog.VideoDialog;

import java.util.ArrayList;
import java.util.List;

import netlib.model.entity.ModeEntity;

public class ModeAdapter extends RecyclerView.Adapter {

    private List<ModeEntity> modes = new ArrayList<>();
    private Context context;
    private OnModeClickListener listener;
    private boolean enabled;

    /**
     * The constructor fills the list before any observer is attached, so it does not call
     * notifyDataSetChanged.
     */
    public ModeAdapter(Context context, List<ModeEntity> items, boolean enabled) {
        super();
        this.enabled = enabled;
        this.context = context;
        // The given items are copied into the adapter's own list. Later changes to the caller's
        // list do not appear until addModes is called.
        this.modes.addAll(items);
    }

    public void setListener(OnModeClickListener listener) {
        this.listener = listener;
    }

    public void addModes(List<ModeEntity> items) {
        this.modes.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ModeViewHolder) holder, position);
    }

    /**
     * 创建ViewHolder
     */
    @NonNull
    public ModeViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        // An inflater is looked up from the context for each new holder. attachToRoot is false
        // because RecyclerView adds the row.
        View convertView = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.item_video_mode_create_view,
                parent, false);
        ModeViewHolder holder = new ModeViewHolder(convertView);
        holder.nameView = convertView.findViewById(ResourceIds.ViewIds.item_name);
        holder.timeView = convertView.findViewById(ResourceIds.ViewIds.item_time);
        holder.previewView = convertView.findViewById(ResourceIds.ViewIds.item_preview);
        holder.useView = convertView.findViewById(ResourceIds.ViewIds.item_use);
        return holder;
    }

    public void bindItem(@NonNull ModeViewHolder holder, int position) {
        final ModeEntity entity = modes.get(position);
        holder.nameView.setText(entity.name);
        // Strings up to 11 characters are shown whole. A 19-character ctime shows only its first
        // 11 characters.
        if (entity.ctime.length() <= 11) {
            holder.timeView.setText(entity.ctime);
        } else {
            holder.timeView.setText(entity.ctime.substring(0, 11));
        }

        // Both click listeners capture the entity and position from this bind.
        holder.previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewDemo(entity, position);
            }
        });

        holder.useView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListener(entity, position);
            }
        });
    }

    private void notifyListener(ModeEntity entity, int position) {
        // With no listener set, a click on the use button does nothing.
        if (listener != null) {
            listener.onModeSelected(entity, position);
        }
    }

    private void previewDemo(ModeEntity entity, int pos) {
        // TextUtils.isEmpty is true for both null and "", and either one shows the toast instead
        // of the dialog.
        if (TextUtils.isEmpty(entity.demo)) {
            Toast.makeText(context, "还没有上传样片哟", Toast.LENGTH_SHORT).show();
        } else {
            // The last argument is true when the cover is taller than it is wide. For example, a
            // 720×1280 cover gives true. cover must not be null here.
            new VideoDialog(context, entity.demo,
                    entity.cover.url, entity.cover.width < entity.cover.height).show();
        }
    }

    @Override
    public int getItemCount() {
        return modes == null ? 0 : modes.size();
    }

    public interface OnModeClickListener {

        void onModeSelected(ModeEntity entity, int position);
    }

    class ModeViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView timeView;
        public TextView previewView;
        public TextView useView;

        public ModeViewHolder(View itemView) {
            super(itemView);
        }
    }
}
