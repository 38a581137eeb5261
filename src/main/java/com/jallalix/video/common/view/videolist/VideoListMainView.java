/*
 * A pull-to-refresh container that shows a paged grid of videos from a URL and reports load state
 * to a host listener. onFinishInflate must run before initList or setSpanCount, because it creates
 * the adapter and grid layout manager those calls use. initList then stores the URL and loads the
 * first page. Each first-page load hands its list to the adapter and keeps the page's next link in
 * nextUrl. Scrolling to the last position calls loadMore, which appends the next page while the
 * loading flag blocks further requests. Taps are resolved to data through the adapter and passed
 * to the click listeners, and follow-state events from EventHub are applied to all loaded items
 * while the view is registered.
 */
package com.jallalix.video.common.view.videolist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.netlib.util.NetworkUtil;
import com.jallalix.video.common.activity.BaseActivity;
import com.jallalix.video.common.contract.ChildViewContract;
import com.jallalix.video.common.contract.TargetNavigator;
import com.jallalix.video.common.pojo.UserPOJO;
import com.jallalix.video.common.pojo.VideoMainListPOJO;
import com.jallalix.video.common.swipe.RefreshLayout;
import com.jallalix.video.presentation.event.EventHub;
import com.jallalix.video.presentation.mine.adapter.GridSpacingItemDecoration;
import com.jallalix.video.util.DensityUtil;
import com.jallalix.video.util.RecyclerItemClickListener;
import com.zaldator.video.R;

import java.util.Observable;
import java.util.Observer;


import rx.Subscriber;

/**
 * 视频列表组件，此组件可以依赖适配器加载相应列表显示
 */

public class VideoListMainView extends RefreshLayout implements ChildViewContract.ChildViewController, RefreshLayout.OnRefreshListener,Observer {
    private static final String TAG = "com.jallalix.video.common.view.videolist.VideoListMainView";
    private Context context;

    /**
     * Receives switchState(1) when a page has items, and updateState(2, message) when a page is
     * empty or a non-refresh load fails.
     */
    private ChildViewContract.ChildViewListener listener;

    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    private GridLayoutManager layoutManager;

    /**
     * 数据的回调监听
     */
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    /**
     * 判断是否加载中  加载中不能向列表底部上拉加载 防止重复插入数据
     */
    private boolean loading = false;
    /**
     * 下一次要加载的数据url
     */
    private String nextUrl;
    /**
     * 当前要加载的数据url
     */
    private String currentUrl;
    private TargetNavigator contract;

    public VideoListMainView(Context context) {
        this(context, null);
    }

    public VideoListMainView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        contract = BaseActivity.findHost(context);
    }

    @Override
    public void setOnChildViewListener(ChildViewContract.ChildViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStateChanged(int visibility) {
        // Becoming visible reloads the current URL as a plain load, so a failure goes to the
        // listener rather than to a refresh message.
        if (visibility == VISIBLE) {
            loadList(false);
        }
    }

    /**
     * 设置列表url和spanCount并加载数据
     */
    public void initList(String url, int spanCount) {
        this.currentUrl = url;
        setSpanCount(spanCount);
        loadList(false);
    }

    /**
     * The adapter's span sizes and the manager's column count are kept in step, then every row is
     * rebound.
     */
    public void setSpanCount(int spanCount) {
        adapter.setSpanCount(spanCount);
        layoutManager.setSpanCount(spanCount);
        adapter.notifyDataSetChanged();
    }

    public int getSpanCount() {
        return adapter.getSpanCount();
    }

    @Override
    public void onRefresh() {
        loadList(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initRecyclerView();
        initListeners();
    }

    /**
     * 根据url 请求列表数据，url为空时返回null
     */
    private rx.Observable<VideoMainListPOJO> requestList(String url) {
        // Without a URL there is no request, and loadList checks for the null and does nothing.
        if (url != null)
            return RequestHelper.request(url, VideoMainListPOJO.class);
        return null;
    }

    /**
     * refresh为true 表示下拉刷新，会显示刷新结果提示
     */
    private void loadList(final boolean refresh) {
        Log.i("double", "======================onInit" + currentUrl);
        // When offline, a plain load returns silently, while a pull-to-refresh is ended with a
        // network message shown for 1000 ms.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            if (refresh) {
                setRefreshingWithMessage(false, "网络断掉了 \u053e\u2038\u053e", 1000);
            }
            return;
        }
        rx.Observable<VideoMainListPOJO> observable = requestList(currentUrl);
        if (observable == null) return;
        observable.subscribe(new Subscriber<VideoMainListPOJO>() {
            @Override
            public void onCompleted() {
                Log.i("double", "====VideoListMainView=======onCompleted===");
                if (refresh) {
                    setRefreshingWithMessage(false, "找到了（｡ò ∀ ó｡）", 1000);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.i("double", "onInit onError: " + e.getMessage());
                if (refresh) {
                    setRefreshingWithMessage(false, e.getMessage(), 1000);
                } else {
                    listener.updateState(2, e.getMessage());
                }
            }

            @Override
            public void onNext(VideoMainListPOJO videoMainListPOJO) {
                Log.i("double", "onInit onNext " + videoMainListPOJO);
                // A null response or null list changes nothing, neither the state nor nextUrl.
                if (videoMainListPOJO == null || videoMainListPOJO.list == null) {
                    return;
                }
                if (videoMainListPOJO.list.size() == 0) {
                    listener.updateState(2, "(\u00b0\u3142\u00b0\u00a0 )没有内容啦");
                } else {
                    listener.switchState(1);
                }
                // Without a next link, paging stops: nextUrl is cleared and the adapter is told
                // there is no more data.
                if (videoMainListPOJO.meta != null && !TextUtils.isEmpty(videoMainListPOJO.meta.next)) {
                    nextUrl = videoMainListPOJO.meta.next;
                } else {
                    nextUrl = null;
                    adapter.setHasMore(false);
                }
                // On each load or refresh, passes the page's list to the adapter as its data, with
                // null for the other two arguments.
                adapter.setData(null, null, videoMainListPOJO.list);
            }
        });
    }

    /**
     * An empty nextUrl ends paging. loading stays true until the request completes or fails, which blocks
     * scroll-triggered loads in the meantime.
     */
    private void loadMore() {
        if (TextUtils.isEmpty(nextUrl)) {
            adapter.setHasMore(false);
            return;
        }
        // The footer shows loading before the request, and loading is set so scroll events cannot
        // start a second request.
        adapter.showFooterLoading();
        loading = true;
        RequestHelper.request(nextUrl, VideoMainListPOJO.class)
                .subscribe(new Subscriber<VideoMainListPOJO>() {
                    @Override
                    public void onCompleted() {
                        loading = false;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        loading = false;
                        adapter.showFooterText(throwable.getMessage());
                    }

                    @Override
                    public void onNext(VideoMainListPOJO videoMainListPOJO) {
                        // Appends after the existing items. A missing meta or next link leaves
                        // nextUrl null, so the next loadMore call marks the list as complete.
                        adapter.addItems(videoMainListPOJO.list);
                        nextUrl = videoMainListPOJO.meta != null ? videoMainListPOJO.meta.next : null;
                    }
                });
    }

    /**
     * 初始化RecyclerView，用GridLayoutManager管理
     */
    private void initRecyclerView() {
        adapter = new VideoListAdapter(context);
        layoutManager = new GridLayoutManager(context, adapter.getSpanCount());
        // Each position's span width comes from the adapter, so items can take different widths
        // within the grid.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });
        recyclerView = findViewById(R.id.listContainer);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dpToPx(4.0F), 3));
    }

    /**
     *  recyclerView的滑动监听和点击监听
     */
    private void initListeners() {
        setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Upward scrolls, and any scroll during a load, are ignored; a dy of 0 still
                // passes.
                if (loading || dy < 0) {
                    return;
                }
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // For example, with 20 positions, a last visible position of 19 meets 19 >= 19 and
                // starts loadMore.
                if (lastVisibleItem >= layoutManager.getItemCount() - 1) {
                    loadMore();
                }
            }
        });
        //recyclerItem 的监听
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {


            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Never intercepts, so touches go on to the click listener added next.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public boolean onItemClick(View view, int position) {
                // A null item, which is the footer or an out-of-range position, is not passed on,
                // and the tap is reported as unhandled.
                Object item = adapter.getItem(position);
                if (itemClickListener != null && item != null) {
                    return itemClickListener.onItemClick(item);
                }
                return false;
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (itemLongClickListener != null) {
                    // Passes on even a null item, and ignores the listener's boolean result.
                    itemLongClickListener.onItemLongClick(adapter.getItem(position), position);
                }
            }
        }));
    }

    /**
     * recyclerItem点击事件的回调函数接口
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public interface OnItemClickListener {
        boolean onItemClick(Object data);
    }

    /**
     * recyclerItem长按事件的回调函数接口
     */
    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }
    public interface OnItemLongClickListener {
        boolean onItemLongClick(Object data, int position);
    }

    public void registerObserver() {
        // Adds this view to EventHub so that update receives its events; unregisterObserver
        // removes it again.
        EventHub.getInstance().addObserver(this);
    }

    public void unregisterObserver() {
        EventHub.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only UserPOJO events take effect, updating the follow relation of all loaded items.
        if (arg instanceof UserPOJO) {
            adapter.updateFollowState((UserPOJO) arg);
        }
    }
}
