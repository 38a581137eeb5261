/*
 * Shows sticker icons in a RecyclerView and marks which stickers still need downloading. Each bind
 * loads the icon with Glide and checks whether the unpacked file exists under AppPaths.STICKER_DIR
 * to show or hide the download badge. A click swaps that badge for a progress bar and passes the
 * sticker to the listener. refreshItem rebinds the row so the file check runs again.
 */
package com.cyranor.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyranor.video.ResourceIds;

import java.io.File;
import java.util.List;

import netlib.AppPaths;
import netlib.model.entity.StickerInfo;

/**
 * 贴图列表adapter
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private String tag = androidx.viewpager.widget.PagerAdapter.class.getSimpleName();
    private Context context;
    /**
     * The same list passed to the constructor; appendStickers adds to it in place, so the caller's
     * list grows too.
     */
    private List<StickerInfo> stickers;
    OnStickerSelectListener listener;

    public interface OnStickerSelectListener {
        void onStickerSelected(StickerInfo sticker, int position);
    }

    public StickerAdapter(Context context, List<StickerInfo> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    public void appendStickers(List<StickerInfo> stickers) {
        // Null or empty input returns without notifying.
        if (stickers == null || stickers.isEmpty()) {
            return;
        }
        int startIndex = this.stickers.size();
        this.stickers.addAll(stickers);
        // For example, 8 existing stickers and 4 new ones notify 4 insertions starting at position
        // 8.
        notifyItemRangeInserted(startIndex, stickers.size());
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.item_paster, parent, false);
        StickerViewHolder holder = new StickerViewHolder(view);
        holder.pasterView = view.findViewById(ResourceIds.ViewIds.pasterview);
        holder.downloadView = view.findViewById(ResourceIds.ViewIds.download);
        holder.progressBar = view.findViewById(ResourceIds.ViewIds.progressBar);

        return holder;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {

        final StickerViewHolder beatHolder = holder;

        Glide.with(context).load(stickers.get(position).icon)
                .apply(new RequestOptions())
                .into(holder.pasterView);

        String localPath = AppPaths.STICKER_DIR + stickers.get(position).getUnzipFileName();
        File file = new File(localPath);
        // The download badge shows only while the unpacked sticker file is missing.
        if (file.exists()) {
            beatHolder.downloadView.setVisibility(View.GONE);
        } else {
            beatHolder.downloadView.setVisibility(View.VISIBLE);
        }
        // Every bind hides the progress bar, so calling refreshItem once the file exists leaves
        // neither the badge nor the progress bar.
        beatHolder.progressBar.setVisibility(View.GONE);
        beatHolder.pasterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a row still showing the badge switches to the progress bar; the listener is
                // called either way.
                if (beatHolder.downloadView.getVisibility() == View.VISIBLE) {
                    beatHolder.downloadView.setVisibility(View.GONE);
                    beatHolder.progressBar.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onStickerSelected(stickers.get(position), position);
                }
            }
        });
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {

        ImageView pasterView;
        ImageView downloadView;
        ProgressBar progressBar;

        public StickerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 刷新某个item
     */
    public void refreshItem(int id) {
        // Runs onBindViewHolder again for that position, which checks the sticker file again.
        notifyItemChanged(id);
    }

    @Override
    public int getItemCount() {
        return stickers == null ? 0 : stickers.size();
    }

    public void setListener(OnStickerSelectListener listener) {
        this.listener = listener;
    }
}
