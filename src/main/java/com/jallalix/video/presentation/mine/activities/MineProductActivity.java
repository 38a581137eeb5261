/*
 * Lists the videos at a URL from the launching intent in a paged grid, and with type 2 it first
 * starts an upload of a video passed in the intent. parseIntent reads the type, URL and video.
 * loadData fetches the first page and, during an upload, shows the local file for a first item
 * that is still processing. loadMore appends later pages when the scroll listener finds the grid
 * near its end, with nextUrl and loading carrying the paging state between calls. With type 2,
 * leaving returns to HomeActivity instead of only closing, and the swipe-back gesture is turned
 * off.
 */
package com.jallalix.video.presentation.mine.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.sdk.imageloader.utils.ExceptionLogger;
import com.poxiao.video.finish.SwipeBackLayout;
import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.common.NetErrAndLoadView;
import com.jallalix.video.common.activity.ChannelActivity;
import com.jallalix.video.common.pojo.VideoMainListPOJO;
import com.jallalix.video.common.swipe.RefreshLayout;
import com.jallalix.video.common.view.appbar.CompatToolbar;
import com.jallalix.video.common.view.videolist.LocalVideoListAdapter;
import com.jallalix.video.util.DensityUtil;
import com.jallalix.video.presentation.home.HomeActivity;
import com.jallalix.video.presentation.mine.adapter.GridSpacingItemDecoration;
import com.tencent.liteav.demo.videoupload.TXUGCPublishTypeDef;
import com.tencent.liteav.demo.youyoung.dao.bean.MxVideoPOJO;
import com.zaldator.video.R;

import java.util.HashMap;

import rx.Subscriber;

/**
 * 我的作品
 */
public class MineProductActivity extends ChannelActivity {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private AppBarLayout appBar;
    private CompatToolbar toolbar;
    private TextView titleText;
    private String title;
    private String apiUrl;
    private String nextUrl;

    private boolean loading = false;
    private static String logTag = MineProductActivity.class.getCanonicalName();
    private LocalVideoListAdapter listAdapter;
    private TextView statusText;
    private SwipeBackLayout swipeBackLayout;
    /**
     * 2 means the screen was opened with a video to upload. Any other value, including the default
     * 1, means a plain list.
     */
    private int fromType = 1;

    /**
     * Set only for type 2. loadData reads it once and then sets it to null.
     */
    private String uploadVideoUrl; // 上传的原视频地址

    private Boolean flag = false;


    @Override
    public void initViews() {
        setContentView(R.layout.tm_channel_product_grid_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageName("/mine/like/");
        //非滑动侧拉返回
        super.onCreate(savedInstanceState);
        swipeBackLayout = getSwipeBackLayout();
        // With the gesture off, exits go through the toolbar or navigateBack, and both of these
        // run exitPage.
        swipeBackLayout.setEnableGesture(false);

        // Views are set up before parseIntent, which may write the title and the error state.
        initList();
        initAppBar();
        if (parseIntent()){
            loadData();
        }
    }

    private boolean parseIntent() {
        Uri uri = getIntent().getData();
        // The type is read before the URL, so an upload starts even when the URL turns out to be
        // missing.
        fromType = getIntent().getIntExtra("type", 1);
        if (fromType == 2) {
            // 上传发布页传来的视频，完成后重新加载列表
            MxVideoPOJO video = getIntent().getParcelableExtra("video");
            uploadVideoUrl = video.mOutputVideoPath;
            // When the upload ends, a failure shows its message, and the list is fetched again
            // either way so a new item can appear. This fetch comes in addition to the one
            // onCreate starts.
            video.setUploadListener(new MxVideoPOJO.UploadListener() {
                @Override
                public void onCompleted(boolean suc, String msg, TXUGCPublishTypeDef.TXPublishResult result) {
                    if (!suc) {
                        toast(msg);
                    }
                    loadData();
                }
            });
            video.Upload(this);
        }
        if (uri != null) {
            apiUrl = uri.getQueryParameter("url");
            if (title != null) {
                titleText.setText(title);
            }
        } else {
            apiUrl = getIntent().getStringExtra("url");
        }
        // Anonymous HashMap subclass whose initializer block puts the URL chosen above.
        setPageParams(new HashMap<String, String>() {
            {
                put("url", apiUrl);
            }
        });

        Log.e("dbgtag","getParams=mApiUrl="+apiUrl+",fromtype="+fromType);
        // A null or empty URL shows 参数错误 and returns false, so onCreate skips loadData, though the
        // upload started above still runs.
        if (TextUtils.isEmpty(apiUrl)) {
            updateState(2, "参数错误");
            return false;
        }
        return true;
    }

    private void loadData() {
        // The first-page request sets this flag too, so the scroll listener cannot start loadMore
        // while it runs. Both callbacks clear it.
        loading = true;
        RequestHelper.request(apiUrl, VideoMainListPOJO.class)
                .subscribe(new Subscriber<VideoMainListPOJO>() {
                    @Override
                    public void onCompleted() {
                        MineProductActivity.this.loading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        MineProductActivity.this.loading = false;
                        updateState(2, e.getMessage());
                        Log.i("double", "VideoListPOJO==========data=====onError======");
                    }

                    @Override
                    public void onNext(VideoMainListPOJO data) {
                        // A null response makes checkResponse throw. RxJava's subscribe wrapper
                        // passes that exception to onError, which shows its message through
                        // updateState.
                        checkResponse(data);

                        MineProductActivity.this.listAdapter.setSource(data.meta.next);
                        if (!TextUtils.isEmpty(data.meta.next)) {
                            nextUrl = data.meta.next;
                            MineProductActivity.this.listAdapter.setHasMore(true);
                        } else {
                            MineProductActivity.this.listAdapter.setHasMore(false);
                        }

                        // State 2 shows the empty message; state 1 shows the grid.
                        if (data.list.size() == 0) {
                            updateState(2, "(°\u3142°\u00A0 )没有内容啦");
                        } else {
                            MineProductActivity.this.switchState(1);
                        }

                        Log.e("dbgtag","mCurUploadVideoUrl=="+uploadVideoUrl);

                        // Runs only for an upload, and only while the local path is still set. The
                        // path is cleared after the first response that gets here, whether or not
                        // the first item was still processing, so later reloads show only server
                        // URLs. Example: a first item with status -1 gets the local path; with any
                        // other status it keeps its own URL, and the path is dropped anyway.
                        if (fromType == 2 && !TextUtils.isEmpty(uploadVideoUrl)) {
                            // 第一条仍在处理中时使用上传的原视频地址
                            if (data.list != null && data.list.size() > 0) {
                                VideoMainItem firstVideo = data.list.get(0);
                                if (-1 == firstVideo.status) {
                                    firstVideo.video_url = uploadVideoUrl;
                                }

                            }
                            uploadVideoUrl = null;
                        }

                        MineProductActivity.this.listAdapter.setData(null, data.header, data.list);
                    }
                });
    }

    private void checkResponse(VideoMainListPOJO data) {
        if (data == null) {
            throw new RuntimeException("接口数据错误");
        }
    }

    /**
     * With no next link, this only toasts and hides the footer. Otherwise the next page is
     * appended and nextUrl moves to that page's next link, or to null at the end, so the following
     * attempt takes this branch.
     */
    private void loadMore() {
        if (TextUtils.isEmpty(nextUrl)) {
            MineProductActivity.this.toast("(°\u3142°\u00A0 )没有内容啦");
            listAdapter.setHasMore(false);
            return;
        }
        loading = true;
        RequestHelper.request(nextUrl, VideoMainListPOJO.class)
                .subscribe(new Subscriber<VideoMainListPOJO>() {
                    @Override
                    public void onCompleted() {
                        loading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        // The error appears in the footer, and nextUrl is kept so the next idle
                        // scroll retries the same link.
                        listAdapter.showFooterText(e.getMessage());
                    }

                    @Override
                    public void onNext(VideoMainListPOJO videoList) {
                        MineProductActivity.this.listAdapter.addItems(videoList.list);
                        MineProductActivity.this.listAdapter.setSource(videoList.meta.next);
                        if (!TextUtils.isEmpty(videoList.meta.next)) {
                            nextUrl = videoList.meta.next;
                            MineProductActivity.this.listAdapter.setHasMore(true);
                        } else {
                            nextUrl = null;
                            MineProductActivity.this.listAdapter.setHasMore(false);
                        }
                    }
                });
    }

    private void initList() {
        NetErrAndLoadView v = findViewById(R.id.netErrAndLoad);
        initComponentView(v);
        ((TextView) findViewById(R.id.toolbarTitle)).setText("作品");

        refreshLayout = findViewById(R.id.mainView);
        // Pull-to-refresh is turned off, so the list changes only through loadData and loadMore.
        refreshLayout.setEnabled(false);
        initContentView(refreshLayout, this);
        listAdapter = new LocalVideoListAdapter(this);
        // The column count and each position's span come from the adapter, so some rows can be
        // wider than one cell.
        layoutManager = new GridLayoutManager(this, listAdapter.getSpanCount());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return listAdapter.getSpanSize(position);
            }
        });
        recyclerView = findViewById(R.id.listContainer);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dp2px(4.0F), 3));
        statusText = findViewById(R.id.statusText);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (loading) return;
                int itemCount = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                // The threshold is three below the item count. Example: with 12 items the
                // threshold is 9, so stopping with position 9 or later fully visible requests the
                // next page; a value of -1 from the line above never reaches it.
                int totalCount = layoutManager.getItemCount() - 3;
                // The check runs only when scrolling becomes idle, so one fling triggers at most
                // one request.
                if (!recyclerView.isComputingLayout() && newState == RecyclerView.SCROLL_STATE_IDLE
                        && itemCount >= totalCount) {
                    // 滚动到接近底部时加载下一页
                    loadMore();
                }
            }
        });
    }

    private void initAppBar() {
        appBar = findViewById(R.id.appBar);
        titleText = findViewById(R.id.toolbarTitle);
        toolbar = findViewById(R.id.toolbar);
        // The toolbar back button goes straight to exitPage without passing through navigateBack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPage();
            }
        });
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.d(logTag, String.format("verticalOffset %d mToolBar height %d mAppBarLayout %d", verticalOffset, toolbar.getMeasuredHeight(), appBar.getMeasuredHeight()));
                // The title is hidden while the app bar is taller than the toolbar and scrolled no
                // further than the toolbar height, and shown otherwise. Example: with a 150 px
                // toolbar, an offset of -150 keeps it hidden and -151 shows it.
                if (appBar.getHeight() != toolbar.getHeight() && verticalOffset >= -toolbar.getMeasuredHeight()) {
                    titleText.setVisibility(View.GONE);
                } else {
                    titleText.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    @Override
    protected void navigateBack() {
        super.navigateBack();
        // Runs after the base handling. exitPage then decides whether HomeActivity is started
        // before this screen finishes.
        exitPage();
    }

    /**
     * Type 2 starts HomeActivity before finishing. A failed start is only logged, and the activity
     * finishes in both branches.
     */
    private void exitPage() {
        if (fromType == 2) {
            try {
                Intent intent = new Intent(this, HomeActivity.class);
                // 若 HomeActivity 已在栈中，清除其上方的 Activity
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
            this.finish();
        } else {
            this.finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("double", "onDestroy: MineProductActivity   ===>>> is called");

    }

    public void showNoticeToast() {
        Toast.makeText(this, "=======NNN===", Toast.LENGTH_SHORT).show();
    }
}
