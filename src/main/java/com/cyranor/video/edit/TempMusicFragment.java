/*
 * Shows an online music list fetched page by page from the music_url argument, and passes the
 * listener given to setListener on to the list adapter. loadMusic fetches the first page and
 * builds the adapter, showing an error or empty tip with click-to-retry when it cannot. The scroll
 * listener calls loadMore near the end of the list, which appends pages while the loading flag
 * blocks overlapping requests. The latest request's subscription is kept so onDestroy can cancel
 * it, and the pause, resume, destroy and release calls forward to the adapter's preview playback
 * once the adapter exists.
 */
package com.cyranor.video.edit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.ResourceIds;
import com.cyranor.video.adapter.OnlineMusicAdapter;
import com.cyranor.video.activity.MusicSelectAcitivity;
import com.cyranor.video.widget.LoadingView;
import com.cyranor.video.widget.WrapContentLinearLayoutManager;
import com.jalmelio.netlib.request.ResourceApi;

import netlib.model.POJO.MusicListPOJO;

/**
 * 云端音乐选择面板
 */
public class TempMusicFragment extends Fragment{

    private RecyclerView recyclerView;
    private LoadingView loadingView;
    /**
     * Handed to the adapter only when loadMusic builds it, so setListener must be called before
     * the first page arrives; a later call does not reach an existing adapter.
     */
    MusicSelectAcitivity.MusicSelectListener listener;
    private OnlineMusicAdapter adapter;
    private LinearLayoutManager layoutManager;
    private String nextUrl;
    /**
     * Keeps loadMore from starting overlapping requests. Both onCompleted and onError clear it.
     */
    private boolean loading; // 是否正在加载下一页中
    /**
     * Each load overwrites this field, so onDestroy can cancel only the most recent request.
     */
    private rx.Subscription musicListSubscription;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.LayoutIds.fragment_temp_video_music_select, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(ResourceIds.ViewIds.music_list);
        loadingView = view.findViewById(ResourceIds.ViewIds.loading_dialog_progress);
        loadingView.setOnLoadingListener(new LoadingView.LoadingListener() {
            @Override
            public void onClicked() {
                // Retry calls loadMusic with the current nextUrl, which a failed first load leaves
                // at the argument URL.
                loadMusic();
            }
        });
        recyclerView.addOnScrollListener(pageListener);
    }

    public void setListener(MusicSelectAcitivity.MusicSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must hold music_url; getArguments() is dereferenced without a null check.
        nextUrl = getArguments().getString("music_url");
        loadMusic();
    }

     // load more music
    private void loadMore() {
        if (loading) {
            return;
        }

        loading = true;
        musicListSubscription = ResourceApi.getMusicList(nextUrl)
                .subscribe(new rx.Subscriber<MusicListPOJO>() {
                    @Override
                    public void onCompleted() {
                        loading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        // A short toast reports the failure; the list keeps its current items and
                        // nextUrl is unchanged.
                        Toast.makeText(getContext(), "加载失败，下拉重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MusicListPOJO musicListPOJO) {
                        // Only a non-empty page advances nextUrl; an empty page leaves it as is,
                        // so the next settled scroll near the end requests the same URL again.
                        if (musicListPOJO != null && musicListPOJO.list != null && musicListPOJO.list.size() > 0) {
                            adapter.appendMusicList(musicListPOJO.list);
                            nextUrl = musicListPOJO.meta.next;
                        }
                    }
                });
    }

    // load musics
    private void loadMusic(){
        loadingView.showLoading();
        musicListSubscription = ResourceApi.getMusicList(nextUrl)
                .subscribe(new rx.Subscriber<MusicListPOJO>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The loading view stays visible with the error tip so its click listener
                        // can retry.
                        loadingView.hideLoading();
                        loadingView.setText(ResourceIds.StringIds.loading_view_neterror_tip);
                        loadingView.showNetErrorTip();
                    }

                    @Override
                    public void onNext(MusicListPOJO musicListPOJO) {
                        if (musicListPOJO != null && musicListPOJO.list != null && musicListPOJO.list.size() > 0) {
                            // A new adapter is created for each successful first load and gets the
                            // current listener through setCallback.
                            adapter = new OnlineMusicAdapter(getContext(), musicListPOJO.list);
                            adapter.setCallback(listener);
                            recyclerView.setHasFixedSize(true);
                            layoutManager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                            nextUrl = musicListPOJO.meta.next;
                            loadingView.hideLoading();
                            loadingView.setVisibility(View.GONE);
                        } else {
                            loadingView.hideLoading();
                            loadingView.setText(ResourceIds.StringIds.loading_view_nodata_tip);
                            loadingView.showMusicEmptyTip();
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    // 分页索引
    RecyclerView.OnScrollListener pageListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // For example, with 12 rows and row 9 last visible, 12 - 9 = 3 triggers loadMore; row
            // 8 gives 4 and does not.
            int firstVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            // Same paging rule as the template list: scrolling has settled, nextUrl is non-empty,
            // no layout pass is running, and layoutManager.getItemCount() minus firstVisibleItemPosition is
            // at most 3.
            if (!TextUtils.isEmpty(nextUrl) && !recyclerView.isComputingLayout()
                    && newState == RecyclerView.SCROLL_STATE_IDLE
                    && layoutManager.getItemCount() - firstVisibleItemPosition <= 3) {
                loadMore();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Each adapter-forwarding hook skips the call while adapter is null, which is the case
        // until the first page loads.
        if (adapter != null) {
            adapter.onDetach();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pausePreview();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending response from reaching callbacks that touch the views after
        // the fragment is destroyed.
        if (musicListSubscription != null && !musicListSubscription.isUnsubscribed()) {
            musicListSubscription.unsubscribe();
        }
        if (adapter != null) {
            adapter.stopPreview();
        }
    }

    /**
     * Public hook for the host to reset the adapter's player without going through the fragment
     * lifecycle.
     */
    public void release() {
        if (adapter != null) {
            adapter.resetPlayer();
        }
    }
}
