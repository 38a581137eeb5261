/*
 * Lists video templates page by page, and for a chosen template downloads it, unzips it, renders a
 * video from it and plays the result. loadList fetches the first page into a vertical
 * RecyclerView, and loadMore appends later pages when the user scrolls near the end; both follow
 * the next URL kept in requestUrl. Selecting a template sets state to STATE_MODE and builds a
 * DownloadTask with this fragment as its listener; onDone unzips the archive, onReady starts
 * MvVideoBuilder, and renderHandler opens a VideoDialog on the result. One LoadingDialog is reused
 * for both waits.
 */
package com.tools.videobuild.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.filterlibrary.ZipUtils;
import com.cyranor.filterlibrary.glfilter.resource.ResourceDir;
import com.jalmelio.netlib.request.ResourceApi;
import com.tools.videobuild.MvVideoBuilder;
import com.tools.videobuild.ResourceIds;
import com.tools.videobuild.adapter.ModeAdapter;
import com.tools.videobuild.dialog.LoadingDialog;
import com.tools.videobuild.dialog.VideoDialog;
import com.tools.videobuild.view.NetErrorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import netlib.AppPaths;
import netlib.DownloadTask;
import netlib.model.POJO.ModeListPOJO;
import netlib.model.entity.BaseEntity;
import netlib.model.entity.ModeEntity;

import rx.Subscriber;
import rx.Subscription;

public class ModeListFragment extends Fragment implements ModeAdapter.OnModeClickListener, DownloadTask.DownloadListener {

    private RecyclerView recyclerView;
    private ModeAdapter adapter;
    /**
     * True only when the type argument is 1; passed on to ModeAdapter.
     */
    private boolean isLandscape;
    /**
     * Starts as the template list URL and is replaced by each page's meta.next; an empty value
     * stops the scroll listener from calling loadMore.
     */
    private String requestUrl;
    private LinearLayoutManager layoutManager;
    /**
     * Prevents overlapping loadMore requests; it is cleared on completion or on error.
     */
    private boolean loadingMore;
    private Subscription listSubscription;
    LoadingDialog loadingDialog;
    NetErrorView errorView;

    List<BaseEntity> entities = new ArrayList<>();

    ModeEntity selectedMode;

    /**
     * Set to STATE_MODE when a template is chosen; onReady renders only in that state.
     */
    int state = STATE_INIT;
    final Handler renderHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Messages with what below 100 are ignored; from 100 up, the loading dialog is closed
            // and obj is read as the rendered video path, with null meaning the render failed.
            if (msg.what >= 100) {
                showLoading(false, "");
                String path = (String) msg.obj;
                if (path != null) {
                    showLoading(false, "");
                    // A cover narrower than it is tall selects the portrait layout, e.g. a
                    // 720x1280 cover gives portrait and a 1280x720 cover gives landscape.
                    new VideoDialog(getContext(),
                            path, selectedMode.cover.url, selectedMode.cover.width < selectedMode.cover.height).show();
                } else {
                    Toast.makeText(getActivity(), "渲染失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.LayoutIds.mode_create_frament, container, false);
        recyclerView = view.findViewById(ResourceIds.ViewIds.list_video_select);
        errorView = view.findViewById(ResourceIds.ViewIds.temp_net_layout);
        // loadList starts here, before the listeners below are attached; its results arrive later
        // in onNext.
        isLandscape = this.getArguments().getInt("type") == 1;
        requestUrl = AppPaths.getTemplateListUrl();
        loadList();
        errorView.setOnLoadingListener(new NetErrorView.OnRetryListener() {
            @Override
            public void onRetry(int type) {
                errorView.setVisibility(View.GONE);
                // type 2 asks for the list to be reloaded
                if (type == 2) {
                    loadList();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // loadMore runs only when scrolling is idle, a next url exists, layout is not
                // being computed, and the item count minus the last visible position is 3 or less.
                int visibleItem = layoutManager.findLastVisibleItemPosition();
                if (!TextUtils.isEmpty(requestUrl) && !recyclerView.isComputingLayout() && newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.getItemCount() -
                        visibleItem <= 3) {
                    loadMore();
                }
            }
        });
        return view;
    }

    private void loadList() {
        errorView.showLoading();
        listSubscription = ResourceApi.getModeList(requestUrl).subscribe(new Subscriber<ModeListPOJO>() {

            @Override
            public void onCompleted() {
                errorView.hide();
            }

            @Override
            public void onError(Throwable e) {
                errorView.showError(e.toString());
                Log.v("devlog", "test = " + e.toString());
            }

            @Override
            public void onNext(ModeListPOJO postListPOJO) {
                // A non-empty first page creates the adapter and the layout manager and stores the
                // next URL; an empty page leaves requestUrl as the list URL.
                if (postListPOJO.list != null && postListPOJO.list.size() > 0) {
                    adapter = new ModeAdapter(getContext(), postListPOJO.list, isLandscape);
                    adapter.setListener(ModeListFragment.this);
                    recyclerView.setHasFixedSize(true);
                    layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    requestUrl = postListPOJO.meta.next;
                }
            }
        });
    }

    private void loadMore() {
        if (loadingMore)
            return;
        loadingMore = true;
        ResourceApi.getModeList(requestUrl).subscribe(new Subscriber<ModeListPOJO>() {

            @Override
            public void onCompleted() {
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                loadingMore = false;
                Toast.makeText(getContext(), "加载失败，下拉重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(ModeListPOJO postListPOJO) {
                if (postListPOJO.list != null && postListPOJO.list.size() > 0) {
                    // Appends to the adapter that loadList created.
                    adapter.addModes(postListPOJO.list);
                    requestUrl = postListPOJO.meta.next;
                }
            }
        });
    }

    private void showLoading(boolean visible, String msg) {
        // Created on first use and reused afterwards; the message is set before every show or
        // dismiss.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.setMessage(msg);
        if (visible) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onModeSelected(ModeEntity entry, int position) {
        selectedMode = entry;
        state = STATE_MODE;
        startDownload(entry);
    }

    private void startDownload(ModeEntity entry) {
        showLoading(true, "正在下载， 请稍后...");
        entry.setType("mode");
        // The task receives this fragment as its DownloadListener; the local reference is not
        // kept.
        DownloadTask task = new DownloadTask(getContext(), entry, AppPaths.TEMPLATE_DIR, this);
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onReady(BaseEntity entity) {
        // Returns without touching the UI when there is no host activity or when it is finishing
        // or destroyed.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;
        showLoading(false, "");
        if (state == STATE_MODE) {
            // srcPath uses the same directory and unzip name that onDone extracts into, so
            // rendering reads the unzipped template.
            String srcPath = ResourceDir.getDir(getContext(), "mode") + File.separator + entity.getUnzipFileName();
            showLoading(true, "正在渲染视频...");
            MvVideoBuilder builder = new MvVideoBuilder();
            // renderHandler is passed to the builder; its handleMessage closes the dialog and then
            // either plays the result or shows a failure toast.
            builder.buildVideo(getActivity(), renderHandler, srcPath);
        }
    }

    @Override
    public void onFailed() {
        Toast.makeText(getContext(), "下载失败，请点击重试", Toast.LENGTH_LONG).show();
        showLoading(false, "");
    }

    @Override
    public void onDone(BaseEntity entity) {
        if (entity instanceof ModeEntity) {
            try {
                String descPath = ResourceDir.getDir(getContext(), "mode") + File.separator + entity.getUnzipFileName();
                // Unzip errors are only logged, so a failed unzip is not reported to the user
                // here.
                ZipUtils.unzip(entity.absFilePath, descPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static final int STATE_INIT = 0;
    static final int STATE_MODE = 3;

    @Override
    public void onDestroyView() {
        if (listSubscription != null) {
            listSubscription.unsubscribe();
            listSubscription = null;
        }
        super.onDestroyView();
    }
}
