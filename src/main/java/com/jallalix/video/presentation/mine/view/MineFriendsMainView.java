/*
 * Pull-to-refresh list of friends that loads pages of MineFriendsListPOJO from a URL and feeds
 * them to a FriendsAdapter. setUrlAndLoad stores the URL and fetches the first page, which
 * replaces the adapter items. Each response's meta.next is kept as nextUrl. When scrolling stops
 * near the end, loadNextPage appends the next page, and loadingMore limits this to one request at
 * a time. Results and failures are reported to the ChildViewListener as state codes.
 */
package com.jallalix.video.presentation.mine.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmelio.netlib.request.RequestHelper;
import com.jallalix.video.common.contract.ChildViewContract;
import com.jallalix.video.common.swipe.RefreshLayout;
import com.jallalix.video.presentation.mine.adapter.FriendsAdapter;
import com.jallalix.video.presentation.mine.pojo.MineFriendsListPOJO;
import com.zaldator.video.R;

import rx.Subscriber;

public class MineFriendsMainView extends RefreshLayout implements
        ChildViewContract.ChildViewController,RefreshLayout.OnRefreshListener {

    private static String TAG="com.jallalix.video.presentation.mine.view.MineFriendsMainView";

    private ChildViewContract.ChildViewListener listener;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private FriendsAdapter adapter;

    /**
     * Set before a next-page request and cleared when it completes or fails; while true, further
     * loadNextPage calls return at once.
     */
    private boolean loadingMore=false;//正在加载更多
    private String sourceName;
    private String url;
    /**
     * Next page URL from the latest response. Null or empty means there are no more pages, which
     * also disables the scroll trigger.
     */
    private String nextUrl;
    private Context context;
    public MineFriendsMainView(Context context) {
        this(context,null);
    }

    public MineFriendsMainView(Context context,AttributeSet attrs) {
        super(context,attrs);
        this.context=context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        initScrollListener();
    }

    @Override
    public void setOnChildViewListener(ChildViewContract.ChildViewListener listener) {
        this.listener=listener;
    }

    /**
     * 状态为0时重新加载第一页
     * @param state
     */
    @Override
    public void onStateChanged(int state) {
        // Only state 0 triggers a reload; other states are ignored.
        if(state == 0){
            loadFirstPage();
        }
    }

    public void setUrlAndLoad(String sourceName,String url){
        this.sourceName=sourceName;
        this.url=url;
        loadFirstPage();
    }

    public void ensureTarget(){
        // 重置数据
        adapter = null;
        // A fresh adapter drops all loaded rows before the first page is fetched again.
        adapter=new FriendsAdapter(context);
        recyclerView.setAdapter(adapter);
        loadFirstPage();
    }

    /**
     * 加载好友界面中的第一页
     * 请求request
     */
    private void loadFirstPage() {
        // The request goes to the stored url, so setUrlAndLoad must have set it before any load.
        RequestHelper.request(url,MineFriendsListPOJO.class).subscribe(new Subscriber<MineFriendsListPOJO>() {
            @Override
            public void onCompleted() {
                Log.i(TAG,"minefriends=========onCompleted===========");
            }

            @Override
            public void onError(Throwable e) {
                Log.i(TAG,"minefriends=========onError=========== "+e.toString());
                if (listener!=null)
                {
                    // A failed request reports state 2 with the exception message.
                    listener.updateState(2, e.getMessage());
                }
            }

            @Override
            public void onNext(MineFriendsListPOJO data) {
                Log.i(TAG,"minefriends=========onNext===========");

                if (listener != null) {
                    // maybe also has not data
                    if (data == null || data.list == null || data.list.size() == 0) {
                        listener.updateState(2,
                                context.getResources().getString(R.string.tm_page_no_data_tips));
                        return;
                    }
                    listener.switchState(1);
                }
                // 获取到数据
                adapter.setItems(data.list);
                // 保存好下页URL
                nextUrl = data.meta != null ? data.meta.next : null;
            }
        });
    }

    /**
     * 为了加载更多请求request
     */
    private void loadNextPage(){
        if (loadingMore) {
            return; // 只允许加载下拉更多1页
        }

        if (TextUtils.isEmpty(nextUrl)) {

            // When paging has run out on a URL containing "ViewUser", a short toast tells the user
            // the list is capped instead of stopping silently.
            if (!TextUtils.isEmpty(url) && url.contains("ViewUser")) {
                Toast.makeText(context, "只显示最近100名登录的小伙伴哦~", Toast.LENGTH_SHORT).show();
            }

            return; // 没有下页
        }

        loadingMore = true;

        RequestHelper.request(nextUrl, MineFriendsListPOJO.class).subscribe(new Subscriber<MineFriendsListPOJO>() {
            @Override
            public void onCompleted() {
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                loadingMore = false;
            }

            @Override
            public void onNext(MineFriendsListPOJO data) {
                // A null response clears nextUrl, so paging stops for this list until the first
                // page is loaded again.
                if (data == null) {
                    nextUrl = null;
                    return;
                }
                adapter.addItems(data.list);
                nextUrl = data.meta != null ? data.meta.next : null;
            }
        });
    }
    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh only ends the spinner with a message; it requests no new data.
        setRefreshingWithMessage(false,"找到了（｡ò ∀ ó｡）",500);
    }

    /**
     * 初始化recyclerView的适配器adapter和layoutManager
     */
    private void initViews() {
        adapter=new FriendsAdapter(context);
        layoutManager=new LinearLayoutManager(context);
        recyclerView=findViewById(R.id.listContainer);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

    }

    /**
     * 设置滚动事件,上拉加载更多和下拉刷新
     */
    private void initScrollListener() {
        setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Paging is checked only when a next URL exists and the RecyclerView is not in a
                // layout pass.
                if (!TextUtils.isEmpty(nextUrl) && !recyclerView.isComputingLayout()) {
                    // Fires once scrolling stops with at most three items after the last visible
                    // one. With 20 items and last visible index 17, 20 - 17 = 3 triggers a load;
                    // at index 16 the gap is 4 and nothing happens.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && (layoutManager.getItemCount() - lastVisibleItem) <= 3) {
                        loadNextPage();
                    }
                }
            }
        });
    }

    public void refresh(){
        // Redraws the current items without fetching anything.
        adapter.notifyDataSetChanged();
    }
}
