/*
 * Lists local audio from a cursor and forwards the user's pick to an outside listener. The list
 * view is found in onViewCreated, then onActivityCreated builds an adapter with no cursor and
 * starts MediaLoaderCallbacks, which hands cursors back through onCursorLoaded and onCursorReset.
 * Selections from the adapter go to the listener set by setMusicListener, and onDestroyView
 * releases the loader.
 */
package com.cyranor.video.edit;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.filterlibrary.bean.Music;
import com.cyranor.video.ResourceIds;
import com.cyranor.video.adapter.MusicSelectAdapter;
import com.cyranor.video.media.MediaLoaderCallbacks;
import com.cyranor.video.widget.WrapContentLinearLayoutManager;

/**
 * 本地音乐选择面板
 */
public class LocalMusicFragment extends Fragment
        implements MusicSelectAdapter.OnMusicSelectListener, MediaLoaderCallbacks.CursorListener {

    private RecyclerView recyclerView;
    private MusicSelectAdapter adapter;
    private MediaLoaderCallbacks presenter;
    private MusicSelectListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.LayoutIds.fragment_video_music_select, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(ResourceIds.ViewIds.music_list);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts empty; rows appear only when onCursorLoaded supplies a cursor.
        adapter = new MusicSelectAdapter(null);
        adapter.setListener(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        presenter = new MediaLoaderCallbacks(getActivity(), this);
        presenter.startLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // presenter is created in onActivityCreated, so this relies on that call having run before
        // the view is destroyed.
        presenter.release();
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        adapter.setCursor(cursor);
    }

    @Override
    public void onCursorReset() {
        // The cast picks the Cursor overload of setCursor for the null argument and leaves the
        // list empty after a loader reset.
        adapter.setCursor((Cursor) null);
    }

    @Override
    public void onMusicSelected(Music music) {
        // Selections made before setMusicListener is called are dropped.
        if (listener != null) {
            listener.onMusicSelected(music);
        }
    }

    public void setMusicListener(MusicSelectListener listener) {
        this.listener = listener;
    }

    public interface MusicSelectListener {
        void onMusicSelected(Music music);
    }
}
