/*
 * Shows a paged grid of videos whose first page comes from a URL in the launching intent, either
 * the url query parameter of its data URI or the url extra. parseIntent picks and validates that
 * URL, and loadData fetches the first page and sets the screen state. loadMore appends later pages
 * whenever the scroll listener sees the grid near its end. nextUrl carries the next-page link
 * between these calls, and loading stops the listener from starting a second page request while
 * one is running. The toolbar title appears only once the app bar has collapsed.
 */
package com.jallalix.video.presentation.mine.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.jalmelio.netlib.request.RequestHelper;
import com.jallalix.video.common.NetErrAndLoadView;
import com.jallalix.video.common.activity.ChannelActivity;
import com.jallalix.video.common.pojo.VideoMainListPOJO;
import com.jallalix.video.common.swipe.RefreshLayout;
import com.jallalix.video.common.view.appbar.CompatToolbar;
import com.jallalix.video.common.view.videolist.LocalVideoListAdapter;
import com.jallalix.video.util.DensityUtil;
import com.jallalix.video.presentation.mine.adapter.GridSpacingItemDecoration;
import com.zaldator.video.R;

import java.util.HashMap;

import rx.Subscriber;

/**
 * 我喜欢的
 */
public class MineLikeActivity extends ChannelActivity {
    private static String logTag = MineLikeActivity.class.getCanonicalName();
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private AppBarLayout appBar;
    private CompatToolbar toolbar;
    private TextView titleText;
    private String title;
    private String apiUrl;
    private String nextUrl;
    /**
     * Only loadMore sets this, and it is cleared when that request completes or fails. The
     * first-page request in loadData leaves it unset.
     */
    private boolean loading = false;
    private LocalVideoListAdapter listAdapter;

    @Override
    public void initViews() {
        setContentView(R.layout.tm_channel_activity_grid_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageName("/mine/like/");
        super.onCreate(savedInstanceState);
        // The list and app bar are set up before parseIntent, because parseIntent may write the
        // title and error state and loadData fills listAdapter.
        initList();
        initAppBar();
        if (parseIntent()) {
            loadData();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so parseIntent reads its URL. A successful parse fetches the first
        // page again.
        setIntent(intent);
        if (parseIntent()) {
            loadData();
        }
    }

    /**
     * A data URI takes precedence over the url extra. The URL is recorded as a page parameter even
     * when it is missing. A null or empty URL, such as a URI ending in ?url=, puts the screen in
     * the error state with 参数错误 and returns false, so no request is made.
     */
    private boolean parseIntent() {
        Uri uri = getIntent().getData();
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
        if (TextUtils.isEmpty(apiUrl)) {
            updateState(2, "参数错误");
            return false;
        }
        return true;
    }

    /**
     * An empty next link hides the load-more footer and clears nextUrl. An empty list
     * shows the empty-content state, and setData runs in both cases.
     */
    private void loadData() {
        // A null response makes checkResponse throw. RxJava's subscribe wrapper hands that
        // exception to onError, which shows its message through updateState.
        RequestHelper.request(apiUrl, VideoMainListPOJO.class)
                .subscribe(new Subscriber<VideoMainListPOJO>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        updateState(2, e.getMessage());
                    }

                    @Override
                    public void onNext(VideoMainListPOJO data) {
                        checkResponse(data);

                        MineLikeActivity.this.listAdapter.setSource(data.meta.next);
                        if (!TextUtils.isEmpty(data.meta.next)) {
                            nextUrl = data.meta.next;
                            MineLikeActivity.this.listAdapter.setHasMore(true);
                        } else {
                            nextUrl = null;
                            MineLikeActivity.this.listAdapter.setHasMore(false);
                        }
                        // State 2 carries a message both for failures and for an empty first page;
                        // state 1 shows the grid.
                        if (data.list.size() == 0) {
                            updateState(2, "(°\u3142°\u00A0 )没有内容啦");
                        } else {
                            MineLikeActivity.this.switchState(1);
                        }
                        MineLikeActivity.this.listAdapter.setData(null, data.header, data.list);
                    }
                });
    }

    private void checkResponse(VideoMainListPOJO data) {
        if (data == null) {
            throw new RuntimeException("接口数据错误");
        }
    }

    /**
     * With no next link, this only toasts and hides the footer, and each later scroll to the end
     * repeats the toast without making a request. Example: page one returns next p2, so nextUrl is
     * p2 and a scroll to the end requests it. If p2 returns an empty next, nextUrl becomes null
     * and the following attempt takes this branch.
     */
    private void loadMore() {
        if (TextUtils.isEmpty(nextUrl)) {
            MineLikeActivity.this.toast("(°\u3142°\u00A0 )没有内容啦");
            listAdapter.setHasMore(false);
            return;
        }
        loading = true;
        RequestHelper.request(nextUrl, VideoMainListPOJO.class)
                .subscribe(new Subscriber<VideoMainListPOJO>() {
                    @Override
                    public void onCompleted() {
                        // Cleared in onCompleted, which runs after onNext, so the flag stays up
                        // until the new items are in the adapter.
                        loading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        // A page failure appears in the footer and the items already loaded stay
                        // on screen. nextUrl is unchanged, so the next scroll to the end retries
                        // the same link.
                        listAdapter.showFooterText(e.getMessage());
                    }

                    @Override
                    public void onNext(VideoMainListPOJO videoList) {
                        MineLikeActivity.this.listAdapter.addItems(videoList.list);
                        MineLikeActivity.this.listAdapter.setSource(videoList.meta.next);
                        if (!TextUtils.isEmpty(videoList.meta.next)) {
                            nextUrl = videoList.meta.next;
                            MineLikeActivity.this.listAdapter.setHasMore(true);
                        } else {
                            nextUrl = null;
                            MineLikeActivity.this.listAdapter.setHasMore(false);
                        }
                    }
                });
    }

    private void initList() {
        NetErrAndLoadView v = findViewById(R.id.netErrAndLoad);
        initComponentView(v);

        refreshLayout = findViewById(R.id.mainView);
        // Pull-to-refresh is turned off, so new data arrives only through loadData and loadMore.
        refreshLayout.setEnabled(false);
        initContentView(refreshLayout, this);
        listAdapter = new LocalVideoListAdapter(this);
        // The column count and each position's span both come from the adapter, so some rows can
        // be wider than one cell.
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
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (loading) return;
                // The last fully visible adapter position, or -1 when no item is fully visible.
                int itemCount = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                // The threshold is three below the item count. Example: with 30 items the
                // threshold is 27, so stopping with position 27 or later fully visible requests
                // the next page.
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

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.d(logTag, String.format("verticalOffset %d mToolBar height %d mAppBarLayout %d", verticalOffset, toolbar.getMeasuredHeight(), appBar.getMeasuredHeight()));
                // The title shows when the app bar is the same height as the toolbar, or when it
                // is scrolled up by more than the toolbar height. Example: with a 150 px toolbar,
                // an offset of -151 shows the title and -150 hides it.
                if (appBar.getHeight() == toolbar.getHeight() || verticalOffset < -toolbar.getMeasuredHeight()) {
                    titleText.setVisibility(View.VISIBLE);
                } else {
                    titleText.setVisibility(View.GONE);
                }
            }
        });
    }
}
