/*
 * A pull-to-refresh list of Huati search results that pages through SearchApi. setData stores the
 * first-page URL and loads it through setItems, remembering meta.next. When scrolling comes to
 * rest near the end, loadMore appends the next page through addItems and advances nextUrl, and
 * loadingMore keeps one page request in flight at a time. The first-page load reports empty or
 * failed results to the ChildViewListener when one is set, and onStateChanged(0) reruns it.
 * Pulling to refresh only shows a message and loads no data.
 */
package com.jallalix.video.presentation.search.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalix.video.api.SearchApi;
import com.jallalix.video.common.contract.ChildViewContract;
import com.jallalix.video.common.swipe.RefreshLayout;
import com.jallalix.video.common.view.adapter.DividerItemDecoration;
import com.jallalix.video.presentation.search.adapter.TopicAdapter;
import com.jallalix.video.presentation.search.pojo.SearchResultPOJO;
import com.zaldator.video.R;

import rx.Subscriber;

public class SearchHuatiMainView extends RefreshLayout implements ChildViewContract.ChildViewController, RefreshLayout.OnRefreshListener{
    private Context context;
    private String url;
    /**
     * When empty or null, loadMore requests nothing.
     */
    private String nextUrl;//下一页地址
    /**
     * True while a next-page request runs; cleared on completion or on error.
     */
    private boolean loadingMore = false;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TopicAdapter adapter;
    /**
     * Optional. When it is unset, results still reach the adapter, but no state changes are
     * reported.
     */
    private ChildViewContract.ChildViewListener childViewListener;
    private static String TAG = SearchHuatiMainView.class.getName();
    public SearchHuatiMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SearchHuatiMainView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
        initListeners();
    }

    @Override
    public void setOnChildViewListener(ChildViewContract.ChildViewListener listener) {
        this.childViewListener = listener;
    }

    @Override
    public void onStateChanged(int state) {
        if (state == 0) {
            loadTopics();
        }
    }

    public void setData(String url) {
        // Sets a new first-page URL; nextUrl is replaced only when this page's response carries
        // meta.
        this.url = url;
        loadTopics();
    }

    private void loadTopics() {
        Log.i(TAG, "topic url:" + url);
        SearchApi.search(url).subscribe(new Subscriber<SearchResultPOJO >() {
            @Override
            public void onCompleted() {
                Log.i(TAG,"minefriends=========onCompleted===========");
            }

            @Override
            public void onError(Throwable e) {
                Log.i(TAG,"minefriends=========onError=========== " + e.toString());
                // A failed first page is reported as state 2 with the exception's message.
                if (childViewListener != null) {
                    childViewListener.updateState(2, e.getMessage());
                }
            }

            @Override
            public void onNext(SearchResultPOJO pojo) {
                Log.i(TAG,"minefriends=========onNext===========");
                if (childViewListener != null) {
                    // A missing or empty list reports state 2 with the no-data text and leaves the
                    // current rows and nextUrl untouched.
                    if (pojo == null || pojo.list == null ||  pojo.list.size() == 0) {
                        childViewListener.updateState(2, context.getResources().getString(R.string.tm_page_no_data_tips));
                        return;
                    }
                    // A non-empty page switches to state 1 before its items are set.
                    childViewListener.switchState(1);
                }
                adapter.setItems(pojo.list);
                if (pojo.meta != null) {
                    // When meta is missing, nextUrl keeps its previous value.
                    nextUrl = pojo.meta.next;
                }
            }
        });
    }


    private void loadMore(){
        // Without a next-page URL a toast is shown and nothing is requested.
        if(TextUtils.isEmpty(nextUrl)){
            Toast.makeText(context,"",Toast.LENGTH_SHORT).show();
            return;
        }
        // skip while a previous page request is still running
        if (loadingMore) return;
        // Set before subscribing, so scroll events during the request return at the check above.
        loadingMore = true;
        SearchApi.search(nextUrl).subscribe(new Subscriber<SearchResultPOJO>() {
            @Override
            public void onCompleted() {
              // Reset on both completion and error so paging can resume.
              loadingMore = false;
            }
            @Override
            public void onError(Throwable e) {
                loadingMore = false;
            }

            @Override
            public void onNext(SearchResultPOJO pojo) {
                // Appends the page to the existing rows, then points nextUrl at the page after it.
                adapter.addItems(pojo.list);
                nextUrl = pojo.meta.next;
            }
        });
    }


    @Override
    public void onRefresh() {
        // Ends the refresh indicator with a fixed message, passing 500 as the last argument; no
        // data is fetched.
        setRefreshingWithMessage(false, "找到了（｡ò ∀ ó｡）", 500);
    }

    private void initViews() {
        adapter = new TopicAdapter(context);
        layoutManager = new LinearLayoutManager(context);

        recyclerView = findViewById(R.id.listContainer);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // Draws recycler_divider between rows.
        DividerItemDecoration did = new DividerItemDecoration(context, 1);
        did.setDivider(context.getResources().getDrawable(R.drawable.recycler_divider));
        recyclerView.addItemDecoration(did);
    }

    private void initListeners() {
        setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling settles (state 0 is idle) outside a layout pass, and there are
                // more than 3 items, a load starts if the last fully visible position is within 3
                // of the count. With 20 items, positions 17 to 19 trigger it and 16 does not, and
                // -1 (none fully visible) never does.
                int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (!recyclerView.isComputingLayout() && newState == 0) {
                    if (layoutManager.getItemCount() > 3 && layoutManager.getItemCount() - lastPosition <= 3) {
                        loadMore();
                    }
                }
            }
        });
    }

    public void ensureTarget() {
        // Empties the adapter only; url and nextUrl keep their values.
        adapter.clear();
    }
}
