/*
 * Binds rows of a Cursor of local music to a RecyclerView and builds a Music object from the
 * cursor for each row. Each row shows the music name and its duration as formatted by
 * TimeFormatter. A click hands that row's Music object to the listener set through setListener.
 */
package com.cyranor.video.adapter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.filterlibrary.bean.Music;
import com.cyranor.utilslibrary.utils.TimeFormatter;
import com.cyranor.video.ResourceIds;

/**
 * 选择本地音乐
 */
public class MusicSelectAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * May be null, in which case clicks are ignored.
     */
    private OnMusicSelectListener listener;

    public interface OnMusicSelectListener {
        void onMusicSelected(Music music);
    }

    public MusicSelectAdapter(Cursor cursor) {
        super(cursor);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds.LayoutIds.item_video_music_select_view, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        MusicViewHolder viewHolder = (MusicViewHolder) holder;
        // Built from the cursor's current row at bind time and captured by the click listener, so
        // a click reports the data the row was last bound with.
        final Music music = Music.fromCursor(cursor);
        viewHolder.nameView.setText(music.getName());
        // The duration is narrowed to int before formatting.
        viewHolder.durationView.setText(TimeFormatter.formatDuration((int) music.getDuration()));
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMusicSelected(music);
                }
            }
        });
    }

    public void setListener(OnMusicSelectListener listener) {
        this.listener = listener;
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootLayout;
        private TextView nameView;
        private TextView durationView;

        /**
         * Looks up the three views once per holder, so each bind only sets text and the click
         * listener.
         */
        public MusicViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(ResourceIds.ViewIds.layout_item_music);
            nameView = itemView.findViewById(ResourceIds.ViewIds.tv_music_name);
            durationView = itemView.findViewById(ResourceIds.ViewIds.tv_music_duration);
        }
    }
}
