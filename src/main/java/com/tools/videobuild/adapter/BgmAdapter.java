/*
 * Shows a list of background-music entries, each with a name, a formatted duration, a pick icon
 * and a preview button. Each entry's selected and isPlay flags hold the row state, and the adapter
 * also keeps the index of the last selected and last previewing row so that a click on another row
 * can clear the earlier one and redraw it. One MediaPlayer is shared by all rows: startPlayback
 * creates or resets it and prepares it asynchronously, and stopPlayback releases it. The owner
 * calls release() to free the player, and learns of selections through OnBgmClickListener.
 */
package com.tools.videobuild.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.utilslibrary.utils.TimeFormatter;
import com.tools.videobuild.ResourceIds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import netlib.model.entity.BGMTemplateEntity;

public class BgmAdapter extends RecyclerView.Adapter {

    /**
     * addItems only appends to this list, and nothing here removes entries.
     */
    private List<BGMTemplateEntity> items = new ArrayList<>();
    /**
     * Created on the first preview, reused through reset() after that, and set back to null once
     * it is released.
     */
    MediaPlayer mediaPlayer;
    /**
     * The last clicked row, or -1 before any click. A second click on the same row turns its flag
     * off but leaves this index in place, so it does not prove the row is still selected.
     */
    private int selectedPosition = -1;
    /**
     * The last row whose preview button was clicked, or -1. It follows the same rule as
     * selectedPosition.
     */
    private int playingPosition = -1;
    private LayoutInflater inflater;
    /**
     * May be null, in which case selection clicks are not reported.
     */
    OnBgmClickListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BgmViewHolder) holder, position);
    }

    public BgmAdapter(Context context) {
        // Created once and reused to inflate every row.
        inflater = LayoutInflater.from(context);
    }

    /**
     * Both overloads append the given entries and redraw the whole list. This one is picked when
     * the argument's static type is ArrayList.
     */
    public void addItems(ArrayList<BGMTemplateEntity> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(List<BGMTemplateEntity> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    public BgmViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(ResourceIds.LayoutIds.item_video_mode_build_view, parent, false);
        BgmViewHolder viewHolder = new BgmViewHolder(view);
        viewHolder.nameView = view.findViewById(ResourceIds.ViewIds.item_name);
        viewHolder.pickView = view.findViewById(ResourceIds.ViewIds.item_pick);
        viewHolder.durationView = view.findViewById(ResourceIds.ViewIds.item_duration);
        viewHolder.previewButton = view.findViewById(ResourceIds.ViewIds.item_preview);
        return viewHolder;
    }

    public void bindItem(@NonNull BgmViewHolder holder, int position) {
        BGMTemplateEntity entity = items.get(position);
        holder.nameView.setText(entity.name);
        updateSelectedIcon(holder, entity);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The earlier row is redrawn with notifyItemChanged because a different holder may
                // show it. The check skips this when the same row is clicked again, so that click
                // can toggle it.
                if (selectedPosition >= 0 && selectedPosition != position) {
                    items.get(selectedPosition).selected = false;
                    notifyItemChanged(selectedPosition);
                }
                selectedPosition = position;
                // Toggles the flag. If row 3 is clicked twice, it is selected and then cleared,
                // and selectedPosition stays 3.
                entity.selected = !entity.selected;
                if (listener != null) {
                    // The listener gets the entity after the toggle, so its selected flag may now
                    // be false.
                    listener.onBgmSelected(entity, position);
                }
                // This holder is redrawn directly. Only the earlier row goes through
                // notifyItemChanged.
                updateSelectedIcon(holder, entity);
            }
        });
        updatePlayButton(holder, entity);
        // The duration is cast to int before formatting, which drops any fractional part.
        holder.durationView.setText(TimeFormatter.formatDuration((int) entity.duration));
        holder.previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the earlier row's flag and label are reset here. Its audio stops because
                // startPlayback resets the shared player.
                if (playingPosition >= 0 && playingPosition != position) {
                    items.get(playingPosition).isPlay = false;
                    notifyItemChanged(playingPosition);
                }
                playingPosition = position;
                entity.isPlay = !entity.isPlay;
                updatePlayButton(holder, entity);
                // A click on the row that is already playing turns isPlay off, and that row's
                // preview is stopped.
                if (entity.isPlay) {
                    startPlayback(holder, entity);
                } else {
                    stopPlayback();
                }
            }
        });
    }

    private void updatePlayButton(BgmViewHolder holder, BGMTemplateEntity entity) {
        if (holder == null) {
            return;
        }
        if (entity.isPlay) {
            // The label is 暂停 while isPlay is set and 试听 otherwise.
            holder.previewButton.setText("暂停");
        } else {
            holder.previewButton.setText("试听");
        }
    }

    private void startPlayback(BgmViewHolder holder, BGMTemplateEntity entity) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // reset() returns the player to its idle state, so setDataSource can be called again
            // for the new URL.
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(entity.url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once, and playback begins in onPrepared after preparation
            // finishes.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // When a track finishes, the flag is set back to false and the entry's current
                    // row is redrawn so the button returns to "试听".
                    entity.isPlay = false;
                    int index = items.indexOf(entity);
                    // indexOf returns -1 if the entity is no longer in the list, and then nothing
                    // is redrawn.
                    if (index >= 0) {
                        notifyItemChanged(index);
                    }
                }
            });
        } catch (IOException e) {
            // If setDataSource fails, the error is printed and the entry's isPlay flag is cleared
            // so the row shows "试听" again.
            e.printStackTrace();
            entity.isPlay = false;
            updatePlayButton(holder, entity);
        }
    }

    /**
     * Releasing frees the player's resources. The field is set to null so the next preview builds
     * a new player.
     */
    private void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void updateSelectedIcon(BgmViewHolder holder, BGMTemplateEntity entity) {
        if (holder == null) {
            return;
        }
        if (entity.selected) {
            holder.pickView.setBackgroundResource(ResourceIds.DrawableIds.icon_selected);
        } else {
            holder.pickView.setBackgroundResource(ResourceIds.DrawableIds.icon_notselected);
        }
    }

    /**
     * For the owner to call when the list goes away, so that a preview does not keep playing.
     */
    public void release() {
        stopPlayback();
    }

    @Override
    public int getItemViewType(int position) {
        // The base method returns the same view type for every position, so all rows share one
        // layout.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    /**
     * Its view fields are set by createItemHolder, not by the constructor.
     */
    static class BgmViewHolder extends RecyclerView.ViewHolder {

        public ImageView pickView;
        public TextView nameView;
        public TextView durationView;
        public TextView previewButton;

        public BgmViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public void setListener(OnBgmClickListener listener) {
        this.listener = listener;
    }

    public interface OnBgmClickListener {
        /**
         * The position is the one captured when the row was bound.
         */
        void onBgmSelected(BGMTemplateEntity entity, int position);
    }
}
