/*
 * Shows a paged grid of stickers loaded from a URL and passes taps on to a popup listener.
 * newInstance puts the URL and data type into the arguments, onCreate reads them back, and
 * initViews starts the first load. It also sets up a retry action on the loading view and a scroll
 * listener that asks for more pages. Each response replaces url with the next-page link, so url
 * acts as a paging cursor, and isLoading stops page requests from overlapping. setListener must be
 * called before any sticker is tapped.
 */
package com.cyranor.video.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.video.ResourceIds;
import com.cyranor.video.adapter.StickerAdapter;
import com.cyranor.video.widget.LoadingView;
import com.cyranor.video.widget.StickerPopup;
import com.jalmelio.netlib.request.ResourceApi;

import java.util.ArrayList;
import java.util.List;

import netlib.model.POJO.StickerInfoListPOJO;
import netlib.model.entity.StickerInfo;
import rx.Subscriber;
import rx.Subscription;

public class StickerListFragment extends Fragment implements StickerAdapter.OnStickerSelectListener {
    /**
     * Starts as the first-page URL; after each page with items it holds that response's meta.next,
     * and an empty value stops the scroll listener from paging.
     */
    public String url = null;
    public int dataType;
    /**
     * Only loadMore sets this; it is cleared on completion, on error and in onDestroyView.
     */
    private boolean isLoading;
    RecyclerView recyclerView;
    private LoadingView loadingView;
    StickerAdapter adapter;
    StickerPopup.OnStickerSelectedListener listener;
    GridLayoutManager layoutManager;
    private List<StickerInfo> stickers = new ArrayList<>();
    private Subscription loadSubscription;
    private Subscription moreSubscription;

    /**
     * The values go into both the fields and the arguments Bundle, because only the arguments
     * survive when the system recreates the fragment; onCreate reads the fields back from there.
     */
    public static StickerListFragment newInstance(String url, int dataType) {
        StickerListFragment fragment = new StickerListFragment();
        fragment.url = url;
        fragment.dataType = dataType;
        Bundle args = new Bundle(2);
        args.putString("url", url);
        args.putInt("dataType", dataType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This expects the arguments to be present, so the fragment has to be created through
        // newInstance.
        this.url = this.getArguments().getString("url");
        this.dataType = this.getArguments().getInt("dataType");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.LayoutIds.pop_paster_view, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops late responses from touching views of the destroyed layout. Clearing
        // isLoading lets loadMore run again once a new view is created.
        if(this.loadSubscription != null) {
            this.loadSubscription.unsubscribe();
        }
        if(this.moreSubscription != null) {
            this.moreSubscription.unsubscribe();
        }
        this.isLoading = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View v) {
        this.recyclerView = v.findViewById(ResourceIds.ViewIds.recycler_view);
        this.loadingView = v.findViewById(ResourceIds.ViewIds.loading_dialog_progress);
        // layoutManager only exists after the first non-empty page arrives, so the scroll listener
        // below depends on that load having succeeded before scrolling happens.
        this.loadStickers(this.url);
        this.loadingView.setOnLoadingListener(new LoadingView.LoadingListener() {
            @Override
            public void onClicked() {
                // url only moves forward after a page with items, so a retry repeats the same
                // failed or empty request.
                StickerListFragment.this.loadStickers(StickerListFragment.this.url);
            }
        });
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This holds the last visible position. With 40 items and the last visible at 37,
                // 40 - 37 = 3 triggers loading; with 36 the gap is 4 and nothing happens.
                int firstVisibleItem = StickerListFragment.this.layoutManager.findLastVisibleItemPosition();
                // load the next page once scrolling stops near the end of the list
                if(!TextUtils.isEmpty(StickerListFragment.this.url) && !recyclerView.isComputingLayout() && newState == 0 && StickerListFragment.this.layoutManager.getItemCount() - firstVisibleItem <= 3) {
                    StickerListFragment.this.loadMore();
                }

            }
        });
    }

    private void loadStickers(String url) {
        this.loadingView.showLoading();
        // On success this builds the adapter and a five-column grid around the shared stickers
        // list. Later pages are appended to that adapter by loadMore.
        this.loadSubscription = ResourceApi.getStickerList(url).subscribe(new Subscriber<StickerInfoListPOJO>() {
            @Override
            public void onError(Throwable throwable) {
                // A failed first load shows the network-error tip; tapping the loading view then
                // calls loadStickers again through the listener set in initViews.
                StickerListFragment.this.loadingView.setText(ResourceIds.StringIds.loading_view_neterror_tip);
                StickerListFragment.this.loadingView.showNetErrorTip();
                StickerListFragment.this.loadingView.hideLoading();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(StickerInfoListPOJO stickerInfoListPOJO) {
                // A null list and an empty list both show the empty-data tip, and url stays
                // unchanged.
                if(stickerInfoListPOJO.list != null && stickerInfoListPOJO.list.size() > 0) {
                    StickerListFragment.this.stickers.addAll(stickerInfoListPOJO.list);
                    StickerListFragment.this.adapter = new StickerAdapter(StickerListFragment.this.getContext(), StickerListFragment.this.stickers);
                    StickerListFragment.this.adapter.setListener(StickerListFragment.this);//设置监听
                    StickerListFragment.this.recyclerView.setAdapter(StickerListFragment.this.adapter);
                    StickerListFragment.this.layoutManager = new GridLayoutManager(StickerListFragment.this.getContext(), 5);
                    StickerListFragment.this.recyclerView.setLayoutManager(StickerListFragment.this.layoutManager);
                    StickerListFragment.this.loadingView.hideLoading();
                    StickerListFragment.this.loadingView.setVisibility(View.GONE);
                    // The next-page link becomes the cursor that loadMore fetches from.
                    StickerListFragment.this.url = stickerInfoListPOJO.meta.next;
                } else {
                    StickerListFragment.this.loadingView.hideLoading();
                    StickerListFragment.this.loadingView.setText(ResourceIds.StringIds.loading_view_nodata_tip);
                    StickerListFragment.this.loadingView.showModeEmptyTip();
                    StickerListFragment.this.loadingView.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void loadMore() {
        // Several idle scroll events can fire before a page comes back; this flag lets only the
        // first of them send a request.
        if(!this.isLoading) {
            this.isLoading = true;
            this.moreSubscription = ResourceApi.getStickerList(this.url).subscribe(new Subscriber<StickerInfoListPOJO>() {
                @Override
                public void onCompleted() {
                    StickerListFragment.this.isLoading = false;
                }

                @Override
                public void onError(Throwable throwable) {
                    StickerListFragment.this.isLoading = false;
                    // The fragment may already be detached when the error arrives, and a Toast
                    // needs a Context.
                    if(StickerListFragment.this.getContext() != null) {
                        Toast.makeText(StickerListFragment.this.getContext(), "数据获取失败！", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNext(StickerInfoListPOJO stickerInfoListPOJO) {
                    // This relies on the adapter created by the first successful loadStickers
                    // call.
                    StickerListFragment.this.adapter.appendStickers(stickerInfoListPOJO.list);
                    StickerListFragment.this.url = stickerInfoListPOJO.meta.next;
                    StickerListFragment.this.loadingView.hideLoading();
                    StickerListFragment.this.loadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    public void refreshItem(int position) {
        // Positions at or beyond the adapter's item count are ignored, so refreshing a position
        // that is not loaded yet does nothing.
        if(this.adapter != null && position < this.adapter.getItemCount() && this.adapter != null) {
            this.adapter.refreshItem(position);
        }

    }


    /**
     * Forwards the adapter's selection to the listener given through setListener.
     */
    @Override
    public void onStickerSelected(StickerInfo sticker, int position) {
        listener.onStickerSelected(sticker, position);
    }


    public void setListener(StickerPopup.OnStickerSelectedListener listener) {
        this.listener = listener;
    }
}
