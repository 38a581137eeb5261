/*
 * Shows a two-column staggered feed for a channel URL. loadChannel sets the URL and showType and
 * loads without refresh; onRefresh and state 0 reload the same URL as a refresh. Each first page
 * stamps items with showType and replaces the adapter data, and loadMore appends pages from the
 * recorded next URL. The scroll listener calls loadMore once the list is idle at its last item
 * after a downward scroll, and loadingMore stops overlapping page requests. loadChannel must run
 * first, because loadData requests channelUrl.
 */
package com.jallalix.video.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalmelio.camera.demo.locationlib.LocationHelper;
import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.netlib.util.NetworkUtil;
import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.common.contract.ChildViewContract;
import com.jallalix.video.common.pojo.VideoMainListPOJO;
import com.jallalix.video.common.swipe.RefreshLayout;
import com.jallalix.video.common.view.adapter.StaggeredSquareAdapter;
import com.jallalix.video.presentation.home.view.ItemSpacingDecoration;
import com.zaldator.video.R;

import rx.Subscriber;

public class StaggeredMainView extends RefreshLayout
        implements ChildViewContract.ChildViewController, RefreshLayout.OnRefreshListener {
    private final static String TAG = "StaggeredMainView";

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private String nextUrl;
    private StaggeredSquareAdapter staggeredAdapter;
    private ChildViewContract.ChildViewListener childViewListener;

    /**
     * 内置的数据加载情况
     */
    private Boolean loadingMore = false;
    /**
     * Set by loadChannel and written onto every item of every page.
     */
    private int showType = 1;
    /**
     * Set only by loadChannel; both refresh and non-refresh loads request this URL.
     */
    private String channelUrl;
    private Context context;

    public StaggeredMainView(Context context) {
        this(context, null);
    }

    public StaggeredMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void setOnChildViewListener(ChildViewContract.ChildViewListener listener) {
        childViewListener = listener;
    }

    @Override
    public void onStateChanged(int state) {
        if (state == 0) {
            loadData(true);
        }
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }


    /**
     * Loads with refresh false, so offline or failed requests go straight to a state 2 tip instead
     * of the refresh bar.
     */
    public void loadChannel(String channelUrl, int showType) {
        this.channelUrl = channelUrl;
        this.showType = showType;
        this.loadData(false);
    }

    private void loadData(final boolean refresh) {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {//没有网络
            if (refresh) {
                if (staggeredAdapter != null && staggeredAdapter.getItemCount() > 0) {
                    setRefreshingWithMessage(false, "网络断掉了 \u053e\u2038\u053e", 1000);
                } else {
                    childViewListener.updateState(2, "网络断掉了 \u053e\u2038\u053e\n点击重试");
                }


            } else {
                childViewListener.updateState(2, "网络断掉了 \u053e\u2038\u053e\n点击重试");
            }
            return;

        }

        // The first page carries no location parameter, unlike the pages requested by loadMore.
        RequestHelper.request(
                channelUrl,
                VideoMainListPOJO.class)
                .subscribe(new Subscriber<VideoMainListPOJO>() {
                    @Override
                    public void onCompleted() {


                        // On a refresh the bar closes after 200 ms with a message; for a
                        // non-refresh load this callback does nothing.
                        if (refresh) {
                            setRefreshingWithMessage(false, "找到了（｡ò ∀ ó｡）", 200);
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "=========onError=========== " + e.toString());
                        // On a refresh error the list is kept when the adapter's getItemCount() is
                        // positive, and only the bar shows the error for 200 ms. Otherwise the
                        // offline retry tip is shown, whatever the error was.
                        if (refresh) {

                            if (staggeredAdapter != null && staggeredAdapter.getItemCount() > 0) {
                                setRefreshingWithMessage(false, e.getMessage(), 200);
                            } else {
                                childViewListener.updateState(2, "网络断掉了 \u053e\u2038\u053e\n点击重试");
                            }


                        } else {
                            // A non-refresh load shows the raw error message as the tip.
                            childViewListener.updateState(2, e.getMessage());
                        }
                    }


                    @Override
                    public void onNext(VideoMainListPOJO pojo) {


                        // A null or empty page shows the no-data tip and returns before
                        // switchState(1), so the adapter keeps whatever it held before.
                        if (childViewListener != null && (pojo == null || pojo.list == null || pojo.list.size() == 0)) {
                            childViewListener.updateState(2, context.getResources().getString(R.string.tm_page_no_data_tips));
                            return;
                        }
                        childViewListener.switchState(1);
                        for (VideoMainItem i : pojo.list) {
                            i.showType = showType;
                        }

                        Log.i(TAG, "==stagger===========data.size====" + pojo.list.size());

                        // Replaces the adapter contents, whereas loadMore appends with addItems.
                        staggeredAdapter.setData(pojo.cards, pojo.listHeader, pojo.list);
                        nextUrl = pojo.meta.next;
                        staggeredAdapter.setNextUrl(pojo.meta.next);
                    }
                });

    }

    /**
     * Same paging rules as ensureTarget in FollowMainView: an empty nextUrl only shows the
     * end-of-list footer, and loadingMore is cleared when a page arrives or the request fails.
     */
    private void loadMore() {
        // Unlike FollowMainView, the in-flight check is made here rather than in the scroll
        // listener.
        if (loadingMore) {
            return;
        }

        if (TextUtils.isEmpty(nextUrl)) {
            staggeredAdapter.showFooterText("木有更多了");
            return;
        }
        loadingMore = true;

        RequestHelper.request(nextUrl + "&location=" + LocationHelper.buildLocationJson(), VideoMainListPOJO.class)
                .subscribe(new Subscriber<VideoMainListPOJO>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted follows onNext in RxJava, so after a page arrives the footer
                        // returns to its loading indicator.
                        staggeredAdapter.showFooterLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingMore = false;
                        staggeredAdapter.showFooterText(e.getMessage());
                    }

                    @Override
                    public void onNext(VideoMainListPOJO pojo) {

                        for (VideoMainItem i : pojo.list) {
                            i.showType = showType;
                        }
                        // Appends the page and records the following next URL, or an empty one
                        // that ends paging.
                        staggeredAdapter.addItems(pojo.list);
                        staggeredAdapter.setNextUrl(pojo.meta.next);
                        nextUrl = pojo.meta.next;
                        loadingMore = false;
                    }
                });
    }

    private void initViews() {
        staggeredAdapter = new StaggeredSquareAdapter(context);

        // 2 列
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView = findViewById(R.id.listContainer);

        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);//不启用GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS


        recyclerView.setAdapter(staggeredAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(0));//设置line

        setOnRefreshListener(this);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Holds the direction of the latest onScrolled call; a dy of 0 counts as not scrolling
            // down.
            boolean scrollDown = false;


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {


                // Runs on every scroll-state change and makes the manager recompute which column
                // each item belongs to.
                layoutManager.invalidateSpanAssignments();


                StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    //每列最后可见项的位置
                    int[] last = lm.findLastVisibleItemPositions(new int[lm.getSpanCount()]);


                    int maxPosition = findMaxPosition(last);

                    // Loads more only when the list is idle, the largest position equals the item
                    // count - 1 (19 of 20 items), and the last move was downward.
                    if (maxPosition == lm.getItemCount() - 1) {
                        if (scrollDown) { //scroll down
                            loadMore();
                        }
                    }


                }


            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                //向上滚动为负
                if (dy > 0) {
                    scrollDown = true;
                } else {
                    scrollDown = false;
                }

            }

            // Starts from Integer.MIN_VALUE so that any entry, including RecyclerView.NO_POSITION
            // (-1), replaces it; an empty array returns MIN_VALUE.
            private int findMaxPosition(int[] positions) {
                int max = Integer.MIN_VALUE;
                for (int i = 0, size = positions.length; i < size; i++) {
                    if (positions[i] > max) {
                        max = positions[i];
                    }
                }
                return max;
            }
        });


    }

    /**
     * Only empties the adapter; nextUrl, loadingMore and channelUrl keep their values.
     */
    public void ensureTarget() {
        staggeredAdapter.clear();

    }

}
