/*
 * Shows one paged grid of lottie items loaded from the scenery_url argument and keeps its
 * selection in step with events from EventDispatcher. onActivityCreated reads the URL, orientation
 * and compose_type arguments, installs the retry and scroll listeners and loads the first page.
 * loadPage creates the SceneryAdapter and the grid, and loadMore appends later pages; both advance
 * nextUrl to meta.next. The fragment registers as an Observer in onViewCreated and unregisters in
 * onDestroy, and update forwards each LottieSequence to the adapter's updateSelection.
 */
package com.tools.videobuild.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.widget.LoadingView;
import com.jalmelio.netlib.request.ResourceApi;
import com.tools.videobuild.LottieSequence;
import com.tools.videobuild.ResourceIds;
import com.tools.videobuild.adapter.SceneryAdapter;
import com.tools.videobuild.event.EventDispatcher;

import java.util.Observable;
import java.util.Observer;

import netlib.model.POJO.LottieListPOJO;

import rx.Subscriber;
import rx.Subscription;

public class SceneryFragment extends Fragment implements Observer {

    /**
     * URL of the next page to fetch: first the scenery_url argument, then each page's meta.next;
     * an empty value means loadMore is not called.
     */
    public String nextUrl = null;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    private LoadingView loadingView;
    private boolean loadingMore;
    private SceneryAdapter adapter;
    private boolean landscape;
    private int composeType;
    private Subscription pageSubscription;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.LayoutIds.scenery_shot_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = getView().findViewById(ResourceIds.ViewIds.sceneryshot_list);
        // The loading view id comes from the widget library's own ResourceIds, not from this
        // module's.
        loadingView = getView().findViewById(com.cyranor.video.ResourceIds.ViewIds.loading_dialog_progress);
        EventDispatcher.getInstance().subscribe(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        nextUrl = getArguments().getString("scenery_url");
        landscape = getArguments().getBoolean("scenery_oritation");
        composeType = getArguments().getInt("compose_type");
        // A retry reloads from the current nextUrl, which is still the scenery_url argument until
        // a page succeeds.
        loadingView.setOnLoadingListener(() -> loadPage(nextUrl));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // loadMore runs only when scrolling is idle, nextUrl is not empty, layout is not
                // being computed, and the item count minus the last visible position is 3 or less.
                int visibleItem = gridLayoutManager.findLastVisibleItemPosition();
                if (!TextUtils.isEmpty(nextUrl) && !recyclerView.isComputingLayout() && newState == RecyclerView.SCROLL_STATE_IDLE && gridLayoutManager.getItemCount() -
                        visibleItem <= 3) {
                    loadMore();
                }
            }
        });
        // In landscape the list's left and right margins are removed; the params are cast to
        // FrameLayout.LayoutParams, so the list's parent must be a FrameLayout.
        if (landscape) {
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) params;
            flp.rightMargin = 0;
            flp.leftMargin = 0;
            recyclerView.setLayoutParams(flp);
        }
        loadPage(nextUrl);
    }

    private void loadPage(String url) {
        loadingView.showLoading();
        pageSubscription = ResourceApi.getLottieList(url).subscribe(new Subscriber<LottieListPOJO>() {

            // Nothing happens on completion; onNext hides the loading view, and on an empty page
            // it stays visible showing the empty tip.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On error the loading view shows the network-error text and tip, and its listener
                // lets the user retry.
                loadingView.setText(ResourceIds.StringIds.loading_view_neterror_tip);
                loadingView.showNetErrorTip();
                loadingView.hideLoading();
            }

            @Override
            public void onNext(LottieListPOJO pojo) {
                if (pojo.list != null && pojo.list.size() > 0) {
                    // Each successful first load builds a new adapter, so a retry replaces the
                    // earlier items instead of adding to them.
                    adapter = new SceneryAdapter(getActivity(), landscape, getArguments().getInt("compose_type"));
                    adapter.addItems(pojo.list);
                    recyclerView.setHasFixedSize(true);
                    gridLayoutManager = new GridLayoutManager(getActivity(), adapter.spanCount);
                    // Every position spans one column, so items fill adapter.spanCount columns per
                    // row; seven items with a span count of 3 take three rows.
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return 1;
                        }
                    });
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(adapter);
                    loadingView.hideLoading();
                    loadingView.setVisibility(View.GONE);
                    nextUrl = pojo.meta.next;
                } else {
                    // An empty or missing list shows the empty-data tip and keeps the loading view
                    // visible; nextUrl is left unchanged.
                    loadingView.hideLoading();
                    loadingView.setText(ResourceIds.StringIds.loading_view_nodata_tip);
                    loadingView.showModeEmptyTip();
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadMore() {
        // Only one loadMore request runs at a time; the flag is cleared on completion or on error.
        if (loadingMore)
            return;
        loadingMore = true;
        ResourceApi.getLottieList(nextUrl).subscribe(new Subscriber<LottieListPOJO>() {

            @Override
            public void onCompleted() {
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                loadingMore = false;
            }

            @Override
            public void onNext(LottieListPOJO postListPOJO) {
                // Appends to the adapter that loadPage created and moves nextUrl on to the
                // following page's URL.
                adapter.addItems(postListPOJO.list);
                nextUrl = postListPOJO.meta.next;
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (pageSubscription != null) {
            pageSubscription.unsubscribe();
            pageSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().unsubscribe(this);

    }

    @Override
    public void update(Observable observable, Object data) {
        // Data other than a LottieSequence, null included, is ignored; before the first page loads
        // there is no adapter and the event is dropped.
        if (data == null || !(data instanceof LottieSequence))
            return;
        LottieSequence sequence = (LottieSequence) data;
        if (adapter != null) {
            adapter.updateSelection(sequence);
        }
    }
}
