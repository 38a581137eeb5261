/*
 * RecyclerView adapter that lists media folders. Each row shows the folder's first image, its
 * name, its image count and a marker if it is the selected row. setFolders replaces the list and
 * redraws everything. Tapping a row stores its position as selectedIndex, redraws all rows so only
 * that row shows the marker, and passes the folder name and images to OnFolderSelectedListener.
 * Until a listener is set, taps neither change the selection nor report anything.
 */
package com.jalmelio.photopickerlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmelio.photopickerlib.R;
import com.jalmelio.authlib.ui.common.UniversalImageView;
import com.jalmelio.photopickerlib.model.LocalMedia;
import com.jalmelio.photopickerlib.model.LocalMediaFolder;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    private Context context;
    private List<LocalMediaFolder> folders = new ArrayList<>();

    /**
     * Position of the marked row; it starts at the first folder and is not reset when setFolders
     * swaps the list.
     */
    private int selectedIndex = 0;
    private OnFolderSelectedListener folderSelectedListener;

    public FolderAdapter(Context context) {
        this.context = context;
    }

    public void setFolders(List<LocalMediaFolder> folders) {
        // Stores the caller's list reference; getItemCount tolerates a null list by reporting zero
        // rows.
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false);
        return new FolderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, final int position) {
        final LocalMediaFolder folder = folders.get(position);
        holder.cover.setPlaceholderImage(R.mipmap.ic_placeholder);
        holder.cover.setImageUrl(folder.getFirstImagePath());
        holder.nameView.setText(folder.getName());
        // The num_postfix format string receives the folder's image count as its argument.
        holder.countView.setText(context.getString(R.string.num_postfix, folder.getImageNum()));
        // Recycled holders are shown or hidden explicitly, so a marker never lingers on the wrong
        // row.
        holder.selectedView.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderSelectedListener != null) {
                    // The selection changes only when a listener exists, so without one the marker
                    // stays where it was.
                    selectedIndex = position;
                    // A full refresh makes the previously selected row hide its marker as well.
                    notifyDataSetChanged();
                    folderSelectedListener.onFolderSelected(folder.getName(), folder.getImages());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (folders == null) {
            return 0;
        }
        return folders.size();
    }


    /**
     * Caches the four child views of item_folder so binding avoids repeated lookups.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        UniversalImageView cover;
        TextView nameView;
        TextView countView;
        ImageView selectedView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            cover = itemView.findViewById(R.id.first_image);
            nameView = itemView.findViewById(R.id.folder_name);
            countView = itemView.findViewById(R.id.image_num);
            selectedView = itemView.findViewById(R.id.is_selected);
        }
    }

    public void setOnFolderSelectedListener(OnFolderSelectedListener folderSelectedListener) {
        this.folderSelectedListener = folderSelectedListener;
    }

    public interface OnFolderSelectedListener {
        void onFolderSelected(String name, List<LocalMedia> images);
    }


}
