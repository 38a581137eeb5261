/*
 * Shows a two-column staggered feed inside a pull-to-refresh layout and fills it from a paged
 * network API. After inflation, initView wires the adapter, grid and listeners. onStatusChanged(0)
 * starts a first load, a swipe calls refreshData, and stopping at the last item after scrolling
 * down calls loadMore. The loaders share baseUrl for the first page and nextUrl, which each
 * successful response overwrites with its meta.next link, while the loading flag keeps page
 * requests from overlapping. loadData and refreshData report results and failures to the callback
 * from setOnChildViewListener, which they call without a null check, so it must be set before
 * either runs.
 */
package com.jallalix.video.common.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.jalmelio.camera.demo.locationlib.LocationHelper;
import com.jalmelio.netlib.api.ApiClient;
import com.jalmelio.netlib.util.NetworkUtil;
import com.jallalix.video.card.pojo.HomeCardPOJO;
import com.jallalix.video.common.contract.MainViewContract;
import com.jallalix.video.common.pojo.StaggeredPOJO;
import com.jallalix.video.common.view.adapter.StaggeredAdapter;
import com.jallalix.video.presentation.home.view.SpacingItemDecoration;
import com.jallalix.video.util.LogUtil;
import com.zaldator.video.R;

import java.util.Collections;

import rx.Subscriber;

public class StaggeredMainNewView extends LinearLayout implements SwipeRefreshLayout.OnRefreshListener, MainViewContract.View {
    private static final String TAG = "StaggeredMainNewView";
    private StaggeredAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * baseUrl addresses the first page; nextUrl holds the following-page link from the last
     * response, and an empty or null value makes loadMore show the end-of-list footer instead of
     * sending a request.
     */
    private String baseUrl, nextUrl;
    /**
     * True only while a loadMore request is in flight; it goes back to false on a page result or
     * an error.
     */
    private Boolean loading = false;
    private StaggeredGridLayoutManager layoutManager;
    private MainViewContract.Callback listener;
    /**
     * Copied into every received HomeCardPOJO before the list reaches the adapter.
     */
    private int showType = 1;
    /**
     * Kept from the constructor and used to build the adapter in initView.
     */
    private Context context;

    public StaggeredMainNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public StaggeredMainNewView(Context context) {
        this(context, null);
    }


    @Override
    public void setOnChildViewListener(MainViewContract.Callback listener) {
        this.listener = listener;
    }

    @Override
    public void onStatusChanged(int status) {
        // Status 0 starts a silent first load; every other status value is ignored.
        if (status == 0) {
            loadData(true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.i("double", "StaggeredMainNewView=======00======");
        // Child views are looked up in initView, so it runs here, after this layout's children
        // exist; running it earlier would leave recyclerView and refreshLayout null.
        initView();

    }


    private void loadData(boolean silent) {
        // Offline, it returns at once; with silent false it reports error status 2 with a
        // tap-to-retry message, and with silent true it reports nothing.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            if (!silent) {
                listener.onStatusError(2, "网络断掉了 Ծ‸Ծ\n点击重试");
            }
            return;
        }

        // The location is joined with '&', which assumes baseUrl already carries a query part; the
        // response replaces the adapter's cards, header and list.
        ApiClient.get(baseUrl + "&location=" + LocationHelper.getLocation(), StaggeredPOJO.class)
                .b(new j() {
                    @Override
                    public void onCompleted() {
                        listener.onStatusCompleted(1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error goes to the listener in both modes; silent mode also logs it.
                        listener.onStatusError(2, e.getMessage());
                        if (silent) {
                            LogUtil.error("MX", "onInit onError :" + e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        StaggeredPOJO staggeredPOJO = (StaggeredPOJO) o;
                        for (HomeCardPOJO item : staggeredPOJO.list) {
                            item.showType = showType;
                        }
                        adapter.setData(staggeredPOJO.cards, staggeredPOJO.listHeader, staggeredPOJO.list);
                        // Stored so later loadMore calls continue from the page just shown.
                        nextUrl = staggeredPOJO.meta.next;
                    }
                });
    }


    /**
     * Returns false when offline, so onRefresh shows the spinner only when a request is sent.
     */
    private boolean refreshData(boolean silent) {
        // Offline, the spinner is stopped right away and no request goes out.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            if (!silent) {
                listener.onStatusError(2, "网络断掉了 Ծ‸Ծ\n点击重试");
            }
            refreshLayout.setRefreshing(false);
            return false;
        }
        // Same request as loadData, but the list is shuffled before display so each pull reorders
        // the items, and the spinner is turned off once a result arrives.
        ApiClient.get(baseUrl + "&location=" + LocationHelper.getLocation(), StaggeredPOJO.class)
                .b(new j() {
                    @Override
                    public void onCompleted() {
                        listener.onStatusCompleted(1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onStatusError(2, e.getMessage());
                        if (silent) {
                            LogUtil.error("MX", "onInit onError :" + e.getMessage());
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        StaggeredPOJO staggeredPOJO = (StaggeredPOJO) o;
                        Log.i("double", "data======staggeredpojo=======");
                        // A null result leaves the current adapter data and the spinner as they
                        // were.
                        if (staggeredPOJO != null) {

                            for (HomeCardPOJO item : staggeredPOJO.list) {
                                item.showType = showType;
                            }
                            // Only list is shuffled; cards and listHeader keep their order.
                            Collections.shuffle(staggeredPOJO.list);
                            adapter.setData(staggeredPOJO.cards, staggeredPOJO.listHeader, staggeredPOJO.list);
                            nextUrl = staggeredPOJO.meta.next;
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
        return true;
    }


    /**
     * Appends the next page to the adapter and returns early while a page request is running, so
     * repeated idle-at-bottom scroll events send one request.
     */
    private void loadMore() {
        if (loading) {
            return;
        }

        if (TextUtils.isEmpty(nextUrl)) {
            adapter.showFooterText("木有更多了");
            return;
        }
        // Set before the request so scroll events arriving meanwhile are dropped by the check
        // above.
        loading = true;


        ApiClient.get(nextUrl + "&location=" + LocationHelper.getLocation(), StaggeredPOJO.class)
                .b(new j() {
                    @Override
                    public void onCompleted() {
                        adapter.loadMoreComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The message goes into the footer and loading is cleared, so a later stop
                        // at the bottom retries the same nextUrl.
                        adapter.showFooterText(e.getMessage());
                        loading = false;
                    }

                    @Override
                    public void onNext(Object o) {
                        StaggeredPOJO staggeredPOJO = (StaggeredPOJO) o;
                        for (HomeCardPOJO item : staggeredPOJO.list) {
                            item.showType = showType;
                        }
                        // Only the list grows; cards and header from the first page stay as they
                        // are.
                        adapter.addData(staggeredPOJO.list);
                        nextUrl = staggeredPOJO.meta.next;
                        loading = false;
                    }
                });
    }


    /**
     * Both views come from the inflated layout, so this must run after inflation. It builds a
     * two-span vertical grid and adds a SpacingItemDecoration built with 0.
     */
    private void initView() {
        adapter = new StaggeredAdapter(context);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) findViewById(R.id.listContainer);

        layoutManager.c(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Swipe gestures are routed to onRefresh.
        refreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                layoutManager.d();
                StaggeredGridLayoutManager layout = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                // The int array made here is reduced to its largest value and compared with the
                // last adapter index; with 20 items, paging starts only when that value is 19.
                int[] lastVisibleItems = layout.a(new int[layout.c()]);
                int lastVisibleItemPosition = findMaxPosition(lastVisibleItems);
                int totalItemCount = layout.getItemCount();
                // 滚动停止且最后一项可见时加载更多
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItemPosition == (totalItemCount - 1)
                        && isScrollingDown) {
                    loadMore();
                }
            }

            // Written by onScrolled and read by onScrollStateChanged; a zero or negative dy clears
            // it.
            boolean isScrollingDown = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 该方法内dy>0表示向下滚动
                if (dy > 0) {
                    isScrollingDown = true;
                } else {
                    isScrollingDown = false;
                }
            }

            private int findMaxPosition(int[] positions) {
                // Starting from Integer.MIN_VALUE lets any entry win: for {7, 9} the result is 9,
                // and an empty array yields MIN_VALUE, which never matches a last index.
                int maxPosition = Integer.MIN_VALUE;
                for (int pos : positions) {
                    if (pos > maxPosition) {
                        maxPosition = pos;
                    }
                }
                return maxPosition;
            }
        });


    }


    @Override
    public void onRefresh() {
        if (refreshData(true)) {
            // The spinner is switched on through post, so the call runs from the view's message
            // queue after the current event finishes.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }


    }
}
