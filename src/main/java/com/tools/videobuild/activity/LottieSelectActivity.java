/*
 * Lets the user pick one template from a paged two-column grid fetched from the resource API,
 * download it, and continue to the music step. The first page builds the adapter and layout
 * manager and stores the next-page URL from the response meta; scrolling near the end fetches
 * further pages with that URL and appends them. Tapping an item toggles selectedEntity and the
 * next button's selected state, and the next button downloads the selected template through
 * DownloadTask with this activity as listener. When the download is done, the unzipped template is
 * registered in the resource manager under modeBase and its folder path is passed to
 * ModeMusicActivity.
 */
package com.tools.videobuild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.filterlibrary.glfilter.resource.ResourceDir;
import com.cyranor.filterlibrary.glfilter.resource.ResourceManager;
import com.cyranor.filterlibrary.glfilter.resource.bean.ResourceItem;
import com.cyranor.filterlibrary.glfilter.resource.bean.ResourceType;
import com.cyranor.video.widget.LoadingView;
import com.jalmelio.netlib.request.ResourceApi;
import com.tools.videobuild.ResourceIds;
import com.tools.videobuild.adapter.LottieSelectAdapter;
import com.tools.videobuild.dialog.LoadingDialog;
import com.tools.videobuild.event.ClickThrottle;

import java.io.File;
import java.util.List;

import netlib.AppPaths;
import netlib.DownloadTask;
import netlib.model.POJO.LottieListPOJO;
import netlib.model.entity.BaseEntity;
import netlib.model.entity.LottieEntity;

import rx.Subscriber;

/**
 *  模板选择
 */
public class LottieSelectActivity extends AppCompatActivity implements View.OnClickListener, DownloadTask.DownloadListener {
    /**
     * Assigned only when a non-empty first page arrives; the scroll listener reads it to find the
     * last visible position.
     */
    GridLayoutManager layoutManager;
    LoadingDialog loadingDialog;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    /**
     * Set while a next-page request is running so that the scroll listener sends at most one at a
     * time; cleared on completion or error.
     */
    private boolean isLoadingMore;
    private LottieSelectAdapter adapter;
    private LottieEntity selectedEntity;
    private TextView nextStepButton;
    /**
     * True between onStop and onResume; while it is set, a finished download does not open the
     * music screen.
     */
    private boolean isPaused;
    // 列表链接
    public String nextPageUrl = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.mode_lottie_select);
        recyclerView = findViewById(ResourceIds.ViewIds.lottie_select_recycler);
        loadingView = findViewById(com.cyranor.video.ResourceIds.ViewIds.loading_dialog_progress);
        nextStepButton = findViewById(ResourceIds.ViewIds.title_next_step);
        nextStepButton.setOnClickListener(this);
        findViewById(ResourceIds.ViewIds.title_back_img).setOnClickListener(this);

        // 滑动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                if (!TextUtils.isEmpty(nextPageUrl)) {
                    // Fetches more only after scrolling has stopped and at most three items remain
                    // past the last visible one; for example, 20 items with position 17 visible
                    // gives 20 - 17 = 3, so the next page is requested.
                    if (!recyclerView.isComputingLayout() && newState == RecyclerView.SCROLL_STATE_IDLE
                            && (layoutManager.getItemCount() - lastItemPosition) <= 3) {
                        loadNextPage();
                    }
                }
            }
        });

        // nextPageUrl starts at the first-page URL and is then replaced by each response's
        // meta.next; an empty or null value stops paging, and loadLottieList below requests
        // whatever it holds.
        nextPageUrl = AppPaths.UTOOLS_LIST_TYPE1_URL;
        // Tapping the loading view, for example after the network error tip, retries the load with
        // the current nextPageUrl.
        loadingView.setOnLoadingListener(new LoadingView.LoadingListener() {

            @Override
            public void onClicked() {
                loadLottieList();
            }
        });
        // 加载模板列表
        loadLottieList();
    }

    private void startMusicActivity(String lottiePath) {
        if (isPaused) {
            return;
        }
        // When ClickThrottle refuses the call, nothing is started. The orientation extra is true
        // only when the entity's vertical field equals 2.
        if (ClickThrottle.isClickAllowed()) {
            Intent intent = new Intent(LottieSelectActivity.this, ModeMusicActivity.class);
            intent.putExtra("lottie_entity_path", lottiePath);
            intent.putExtra("lottie_entity_id", selectedEntity.id);
            intent.putExtra("lottie_entity_ori", selectedEntity.vertical == 2);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // 返回键
        if (id == ResourceIds.ViewIds.title_back_img) {
            finish();
        }

        // 下一步
        if (id == ResourceIds.ViewIds.title_next_step) {
            // Without a selection, only a toast is shown; with one, the download starts and onDone
            // or onFailed continues the flow.
            if (selectedEntity == null) {
                Toast.makeText(this, "请选择一个模板", Toast.LENGTH_SHORT).show();
            } else {
                downloadLottie(selectedEntity);
            }
        }
    }

    /**
     * 加载模板列表
     */
    private void loadLottieList() {
        // Used for the first page and for retries; it builds a new adapter each time, so a
        // successful reload replaces the grid rather than appending to it.
        loadingView.showLoading();
        ResourceApi.getLottieCategoryList(nextPageUrl).subscribe(new Subscriber<LottieListPOJO>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On error, the spinner is swapped for the network error tip, which retries
                // through the listener set in onCreate.
                loadingView.setText(ResourceIds.StringIds.loading_view_neterror_tip);
                loadingView.showNetErrorTip();
                loadingView.hideLoading();
            }

            @Override
            public void onNext(LottieListPOJO lottieListPOJO) {
                // A null or empty list shows the empty tip and leaves the grid, layout manager and
                // nextPageUrl unchanged.
                if (lottieListPOJO.list == null || lottieListPOJO.list.size() <= 0) {
                    loadingView.hideLoading();
                    loadingView.setText(ResourceIds.StringIds.loading_view_nodata_tip);
                    loadingView.showModeEmptyTip();
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    adapter = new LottieSelectAdapter(LottieSelectActivity.this);
                    adapter.addItems(lottieListPOJO.list);
                    adapter.setOnItemClickListener(new LottieSelectAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(LottieEntity entity, int pos) {
                            // Compares by reference: tapping the selected item again clears the
                            // selection, and tapping a different item replaces it.
                            if (selectedEntity == entity) {
                                nextStepButton.setSelected(false);
                                selectedEntity = null;
                            } else {
                                selectedEntity = entity;
                                nextStepButton.setSelected(true);
                            }
                        }
                    });

                    layoutManager = new GridLayoutManager(LottieSelectActivity.this, 2);
                    // Every position takes one of the two spans, so each row holds two templates.
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {

                            return 1;
                        }
                    });
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    loadingView.hideLoading();
                    loadingView.setVisibility(View.GONE);
                    // Once this is set, the scroll listener can start paging from this URL.
                    nextPageUrl = lottieListPOJO.meta.next;
                }
            }
        });
    }

    private void loadNextPage() {
        // 正在拉取不再次拉取
        if (isLoadingMore) {
            return;
        }
        isLoadingMore = true;
        // Sends the same request as the first load but appends to the existing adapter and leaves
        // the loading view alone; an error only clears the flag.
        ResourceApi.getLottieCategoryList(nextPageUrl).subscribe(new Subscriber<LottieListPOJO>() {
            @Override
            public void onCompleted() {
                isLoadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                isLoadingMore = false;
            }

            @Override
            public void onNext(LottieListPOJO lottieListPOJO) {
                adapter.addItems((List<LottieEntity>) lottieListPOJO.list);
                nextPageUrl = lottieListPOJO.meta.next;
            }
        });
    }

    /**
     * 下载模板
     */
    private void downloadLottie(LottieEntity selectedEntity) {
        showLoading(true);
        // This activity is passed as the task's listener, so results arrive through onDone or
        // onFailed, and both of those hide the dialog.
        new DownloadTask(LottieSelectActivity.this, selectedEntity, AppPaths.BASE_TEMPLATE_DIR, this);
    }

    /**
     * The dialog is created on first use with a fixed message and then reused for every show and
     * hide.
     */
    private void showLoading(boolean show) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(LottieSelectActivity.this);
            loadingDialog.setMessage("正在下载， 请稍后...");
        }
        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onReady(BaseEntity entity) {

    }

    @Override
    public void onDone(BaseEntity entity) {
        if (entity instanceof LottieEntity) {
            // Wraps the downloaded file as an MV resource with a bundled thumbnail path so that it
            // is stored under modeBase.
            ResourceItem item = new ResourceItem(entity.name, entity.absFilePath, ResourceType.MV, entity.getUnzipFileName(), "assets://thumbs/mv/mv.png");
            ResourceManager.addResource(this, item, "modeBase");
            showLoading(false);
            // The dialog is dismissed before navigating; the path handed on is the modeBase
            // directory joined with the item's unzip folder name.
            startMusicActivity(ResourceDir.getDir(getApplicationContext(), "modeBase") + File.separator + item.unzipFileName);
        }
    }

    @Override
    public void onFailed() {
        // Only dismisses the dialog and shows a toast; selectedEntity stays set, so pressing next
        // again retries the same template.
        showLoading(false);
        Toast.makeText(this, "下载失败，请重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProgress(int percentage) {

    }
}
