/*
 * Shows a pull-to-refresh grid of followed content. A refresh or state 0 calls
 * loadFollowData(true), which fetches the first page from a fixed endpoint, stamps each item with
 * showType, replaces the adapter data and records the next-page URL. Scrolling down to the last
 * item calls ensureTarget, which appends pages from that URL while loadingMore blocks overlapping
 * requests. hasContent is written by each first-page onNext and read in onCompleted to choose the
 * empty-feed tip. Loads need onFinishInflate to have created the adapter and a listener to have
 * been set through setOnChildViewListener.
 */
package com.jallalix.video.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmelio.camera.demo.locationlib.LocationHelper;
import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.netlib.util.NetworkUtil;
import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.common.activity.BaseActivity;
import com.jallalix.video.common.contract.ChildViewContract;
import com.jallalix.video.common.pojo.VideoMainListPOJO;
import com.jallalix.video.common.swipe.RefreshLayout;
import com.jallalix.video.common.view.adapter.StaggeredFollowAdapter;
import com.jallalix.video.presentation.mine.adapter.GridSpacingItemDecoration;
import com.jallalix.video.util.DensityUtil;
import com.jallalix.video.util.LogUtils;
import com.jallalix.video.util.RecyclerItemClickListener;
import com.zaldator.video.R;

import java.util.Collections;

import rx.Subscriber;

public class FollowMainView extends RefreshLayout
        implements ChildViewContract.ChildViewController, RefreshLayout.OnRefreshListener {
    private final static String TAG = "FollowMainView";


    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Next-page URL taken from pojo.meta.next, and the same value is also handed to the adapter.
     * Null or empty means there are no more pages. ensureTarget joins a location parameter onto it
     * with '&'.
     */
    private String nextUrl;
    /**
     * Created in initViews, so it stays null until inflation finishes; the offline branch checks
     * it for null before reading getItemCount().
     */
    private StaggeredFollowAdapter followAdapter;
    /**
     * Every error or empty tip in this class goes through updateState(2, message); switchState(1)
     * is called when a first-page load completes.
     */
    private ChildViewContract.ChildViewListener childViewListener;

    /**
     * 内置的数据加载情况
     */
    private Boolean loadingMore = false;
    /**
     * Written onto every item of every page before the items reach the adapter; nothing in this
     * class changes it from 1.
     */
    private int showType = 1;
    //是否有内容
    private boolean hasContent = false;

    public FollowMainView(Context context) {
        this(context, null);
    }

    /**
     * Saved by the two-argument constructor and used for the adapter, layout manager, toasts and
     * network checks.
     */
    private Context context;

    public FollowMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void setOnChildViewListener(ChildViewContract.ChildViewListener listener) {
        childViewListener = listener;
    }

    /**
     * Only state 0 triggers a load, and it runs as a refresh, so items are shuffled and the
     * refresh bar is closed afterwards.
     */
    @Override
    public void onStateChanged(int state) {
        if (state == 0) {
            loadFollowData(true);
        }
    }

    @Override
    public void onRefresh() {
        loadFollowData(true);
    }

    /**
     * Children such as listContainer exist only after inflation, so the adapter and list setup
     * must wait until here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }


    /**
     * With refresh true, a successful load shuffles the list and closes the refresh bar with a
     * message. When offline, a refresh over an adapter whose getItemCount() is positive only
     * flashes the bar for 1000 ms and keeps the list; any other case switches the whole view to
     * state 2 with a tap-to-retry tip.
     */
    private void loadFollowData(final boolean refresh) {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {//没有网络
            if (refresh) {
                if (followAdapter != null && followAdapter.getItemCount() > 0) {
                    setRefreshingWithMessage(false, "网络断掉了 \u053e\u2038\u053e", 1000);
                } else {
                    childViewListener.updateState(2, "网络断掉了 \u053e\u2038\u053e\n点击重试");
                }


            } else {
                childViewListener.updateState(2, "网络断掉了 \u053e\u2038\u053e\n点击重试");
            }
            return;

        }

        // The first page carries no location parameter, unlike the later pages requested by
        // ensureTarget.
        RequestHelper.request(
                "http://api.videoapp.example/app/v2/index/concern",
                VideoMainListPOJO.class)
                .subscribe(new Subscriber<VideoMainListPOJO>() {
                    @Override
                    public void onCompleted() {
                        Log.i("double", "followmain=========onCompleted=====");
                        // This runs first even when the feed is empty; the updateState(2, ...)
                        // calls below then replace it with a tip.
                        childViewListener.switchState(1);

                        // hasContent holds the result of the latest onNext. If no item arrived, it
                        // keeps its previous value, which starts as false. With no content, a
                        // second network check chooses between the offline tip and the empty-feed
                        // tip.
                        if (!hasContent) {

                            if (!NetworkUtil.isNetworkAvailable(context)) {
                                BaseActivity.showToast(context,"没有可用的网络！");

                                childViewListener.updateState(2,"请确认下网络是否正常,连接后下拉刷新");
                            } else {
                                childViewListener.updateState(2,"没有你关注的信息，\n关注你喜欢的视频，下拉刷新！");

                            }
                        }


                        // On success the refresh bar closes after 200 ms with a message;
                        // non-refresh loads leave the bar alone.
                        if (refresh) {
                            setRefreshingWithMessage(false, "找到了（｡ò ∀ ó｡）", 200);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("double", "followmain=========onError===e.getMessage()==================" + e.getMessage());

                        // An error whose message is exactly "invalid token" gets a login prompt.
                        // Any other error shows its raw message, and a refresh also shows that
                        // message on the bar for 200 ms.
                        if ("invalid token".equals(e.getMessage())) {
                            childViewListener.updateState(2, "请先登录，登录可看关注的信息！");
                        } else {
                            childViewListener.updateState(2, e.getMessage());
                        }


                        if (refresh) {
                            LogUtils.logInfo("MX", "onInit onError :" + e.getMessage());
                            setRefreshingWithMessage(false, e.getMessage(), 200);
                        }
                    }


                    @Override
                    public void onNext(VideoMainListPOJO pojo) {

                        Log.i("double", "followmain=========onNext=====");


                        for (VideoMainItem i : pojo.list) {
                            i.showType = showType;
                        }
                        // Only the list part is shuffled, and only on refresh; cards and
                        // listHeader keep their server order.
                        if (refresh) {
                            Collections.shuffle(pojo.list);    //   随机显示
                        }
                        // setData replaces the adapter contents, whereas ensureTarget uses
                        // addItems to append.
                        followAdapter.setData(pojo.cards, pojo.listHeader, pojo.list);
                        nextUrl = pojo.meta.next;
                        followAdapter.setNextUrl(pojo.meta.next);


                        // An empty list makes onCompleted show the empty-feed tip instead of the
                        // list.
                        if (pojo.list == null || pojo.list.size() == 0) {
                            hasContent = false;

                        } else {
                            hasContent = true;
                        }



                    }
                });

    }

    /**
     * Loads the next page. With no nextUrl it only shows the end-of-list footer and leaves
     * loadingMore alone. Otherwise loadingMore is set before the request, and the item or error
     * callback clears it.
     */
    private void ensureTarget() {

        if (TextUtils.isEmpty(nextUrl)) {
            followAdapter.showFooterText("木有更多了");
            return;
        }
        loadingMore = true;

        // Each next-page request adds the current location as JSON.
        RequestHelper.request(nextUrl + "&location=" + LocationHelper.buildLocationJson(), VideoMainListPOJO.class)
                .subscribe(new Subscriber<VideoMainListPOJO>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted follows onNext in RxJava, so after a page is added the
                        // footer goes back to its loading indicator for the next page.
                        followAdapter.showFooterLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        followAdapter.showFooterText(e.getMessage());
                        loadingMore = false;
                    }

                    @Override
                    public void onNext(VideoMainListPOJO pojo) {

                        for (VideoMainItem i : pojo.list) {
                            i.showType = showType;
                        }
                        // Appends the new page after the existing items rather than replacing
                        // them.
                        followAdapter.addItems(pojo.list);
                        followAdapter.setNextUrl(pojo.meta.next);
                        nextUrl = pojo.meta.next;
                        loadingMore = false;
                    }
                });
    }

    private void initViews() {
        followAdapter = new StaggeredFollowAdapter(context);
        // The grid's column count comes from the adapter. The lookup asks the adapter, for each
        // position, how many of those columns the item fills.
        layoutManager = new GridLayoutManager(context, followAdapter.getSpanCount());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return followAdapter.getSpanSize(i);
            }
        });
        recyclerView = findViewById(R.id.listContainer);
        recyclerView.setAdapter(followAdapter);
        recyclerView.setLayoutManager(layoutManager);
        // 4 dp is converted to pixels for the spacing between grid cells.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dip2px(4.0F), 1));
        setOnRefreshListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // While a page request is in flight, scroll events are ignored so the same page is
                // not requested twice.
                if (loadingMore) {
                    return;

                }

                if (dy < 0) {//向上滚动，不处理
                    return;

                }
                // Fires once the last visible position reaches the item count - 1; for example,
                // with 20 items it fires when the last visible position is 19 or more.
                if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    ensureTarget();
                }


            }
        });


        // Returns false from onInterceptTouchEvent and ignores the other events, so touches still
        // reach the list and its children.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });

        // The click callback returns false and does nothing on a long click, so taps have no
        // effect at this level.
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(
                        context,
                        recyclerView,
                        new RecyclerItemClickListener.ItemClickCallback() {
                            @Override
                            public boolean onItemClick(View view, int position) {
                                return false;
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }
                        }
                ));
    }
}
