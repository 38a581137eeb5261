/*
 * Shows a two-column grid of templates fetched page by page from a URL passed in the category_url
 * argument, and opens a detail screen when one is tapped. loadModes fetches the first page, builds
 * a fresh adapter and grid layout, and hides the loading view; on failure or an empty list the
 * loading view shows an error or empty tip, and a click on it retries. The scroll listener calls
 * loadNextPage near the end of the list, which appends items to the adapter. nextUrl is shared by
 * all of these: each successful page replaces it with the server's next link, and paging stops
 * once it is empty.
 */
package com.cyranor.video.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyranor.video.ResourceIds;
import com.cyranor.video.activity.ModeDetailsActivity;
import com.cyranor.video.widget.LoadingView;
import com.jallalix.video.util.DensityUtil;
import com.jalmelio.netlib.request.ResourceApi;
import com.jallalix.video.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

import netlib.model.POJO.TemplateListPOJO;
import netlib.model.entity.TemplateInfoEntity;

/**
 * 模板列表
 */
public class ModeListFragment extends Fragment {

    ModeAdapter adapter;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    private Activity activity;
    private View rootView;
    private LoadingView loadingView;
    /**
     * Starts as the category_url argument; a null or empty value stops the scroll listener from
     * requesting more pages.
     */
    public String nextUrl = null;
    /**
     * Keeps loadNextPage from starting overlapping requests. Both onCompleted and onError clear it.
     */
    private boolean loading; // 是否正在加载下一页中

    /**
     * Returns a fragment with no arguments; the caller must set a Bundle holding category_url
     * before onActivityCreated, which reads it without a null check.
     */
    public static ModeListFragment newInstance() {
        return new ModeListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_video_mode_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = rootView.findViewById(ResourceIds.ViewIds.md_list);
        loadingView = rootView.findViewById(ResourceIds.ViewIds.loading_dialog_progress);
        loadingView.setOnLoadingListener(new LoadingView.LoadingListener() {
            @Override
            public void onClicked() {
                // Retry reuses nextUrl, which a failed first load leaves unchanged, so the same
                // page is requested again.
                loadModes(nextUrl);
            }
        });
        recyclerView.addOnScrollListener(pageListener);
        // Keeps up to five off-screen item views bound so short scrolls back do not rebind them.
        recyclerView.setItemViewCacheSize(5);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        nextUrl = getArguments().getString("category_url");
        loadModes(nextUrl);
    }

    // 加载模板
    private void loadModes(String url) {
        loadingView.showLoading();
        ResourceApi.getTemplateList(url)
                .subscribe(new rx.Subscriber<TemplateListPOJO>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setText(ResourceIds.StringIds.loading_view_neterror_tip);
                        loadingView.showNetErrorTip();
                        loadingView.hideLoading();
                    }

                    @Override
                    public void onNext(TemplateListPOJO templateListPOJO) {
                        // A null or empty list is treated as no data and shows the empty tip
                        // instead of a grid; nextUrl is then left as it was.
                        if (templateListPOJO.list != null && templateListPOJO.list.size() > 0) {
                            // Each successful first load replaces the adapter and layout manager,
                            // so earlier items are discarded rather than merged.
                            adapter = new ModeAdapter(getActivity(), templateListPOJO.list);
                            recyclerView.setHasFixedSize(true);
                            layoutManager = new GridLayoutManager(getContext(), 2);
                            // Every position takes one of the two spans, so items fill the grid
                            // left to right, two per row.
                            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    return 1;
                                }
                            });
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                            loadingView.hideLoading();
                            loadingView.setVisibility(View.GONE);
                            // The scroll listener reads layoutManager, which is first assigned in
                            // this branch.
                            nextUrl = templateListPOJO.meta.next;
                        } else {
                            loadingView.hideLoading();
                            loadingView.setText(ResourceIds.StringIds.loading_view_nodata_tip);
                            loadingView.showModeEmptyTip();
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    // 加载下一页
    private void loadNextPage() {
        // Returns early while a page request is in flight so one scroll burst cannot fetch the
        // same nextUrl twice.
        if (loading) {
            return;
        }
        loading = true;
        ResourceApi.getTemplateList(nextUrl)
                .subscribe(new rx.Subscriber<TemplateListPOJO>() {
                    @Override
                    public void onCompleted() {
                        loading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                    }

                    @Override
                    public void onNext(TemplateListPOJO templateListPOJO) {
                        // addItems ignores a null or empty list, but nextUrl still advances to
                        // meta.next, so paging continues past an empty page when the server gives
                        // a next link.
                        adapter.addItems(templateListPOJO.list);
                        nextUrl = templateListPOJO.meta.next;
                    }
                });
    }

    /**
     * Has an empty body; calling it changes nothing.
     */
    public void reload() {

    }

    // 分页索引
    RecyclerView.OnScrollListener pageListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // With 20 items and position 17 last visible, 20 - 17 = 3 and a page loads; with
            // position 16 the difference is 4 and nothing happens.
            int firstVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            // Loads more only when scrolling has settled, a next URL exists, no layout pass is
            // running, and layoutManager.getItemCount() minus firstVisibleItemPosition is at most 3.
            if (!TextUtils.isEmpty(nextUrl) && !recyclerView.isComputingLayout()
                    && newState == RecyclerView.SCROLL_STATE_IDLE
                    && layoutManager.getItemCount() - firstVisibleItemPosition <= 3) {
                loadNextPage();
            }
        }
    };

    /**
     * Binds template entities to square cards whose side is computed once in the constructor from
     * the screen width.
     */
    public static class ModeAdapter extends RecyclerView.Adapter {

        private Context context;
        /**
         * The constructor copies the given list's elements into this list, so later changes to the
         * caller's list do not show up here.
         */
        private List<TemplateInfoEntity> items = new ArrayList<>();
        private int itemSize;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ModeViewHolder) holder, position);
        }

        public ModeAdapter(Context context, List<TemplateInfoEntity> list) {
            this.context = context;
            items.addAll(list);
            // If the screen is 1080 px and dpToPx(57) gives 171 px, then itemSize is (1080 - 171)
            // / 2 = 454 px by integer division.
            int screenW = DensityUtil.getScreenWidth() - DensityUtil.dpToPx(57.0F);
            itemSize = (screenW / 2);
        }

        public void addItems(List<TemplateInfoEntity> items) {
            if (items == null || items.isEmpty()) {
                return;
            }
            // Taking the size before addAll makes the inserted range start at the first new item:
            // with 10 existing items and 6 new ones, positions 10 to 15 are reported.
            int startPosition = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(startPosition, items.size());
        }

        public ModeViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds.LayoutIds.video_mode_list_item_new, parent, false);
            ModeViewHolder holder = new ModeViewHolder(itemView);
            // The cast needs the card's params to be RecyclerView.LayoutParams, which holds when
            // the card is the inflated root, because inflating with a parent and attachToRoot
            // false gives the root its parent's params type.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.cardView.getLayoutParams();
            params.width = itemSize;
            params.height = itemSize;
            holder.cardView.setLayoutParams(params);
            return holder;
        }

        public void bindItemHolder(@NonNull ModeViewHolder holder, int position) {
            final TemplateInfoEntity modeInfo = items.get(position);

            // The same default drawable serves as the placeholder while loading and as the image
            // when loading fails.
            Glide.with(context).load(modeInfo.cover.url).error(ResourceIds.DrawableIds.mode_item_default)
                    .placeholder(ResourceIds.DrawableIds.mode_item_default)
                    .into(holder.coverView);

            holder.nameView.setText(modeInfo.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent nintent1 = new Intent(context, ModeDetailsActivity.class);
                    // The whole entity is passed under the key modeinfo for the detail screen to
                    // read.
                    nintent1.putExtra("modeinfo", modeInfo);
                    context.startActivity(nintent1);

                    AnalyticsHelper.onEventWithParams(context, "yy_Play_Click", "name", modeInfo.name);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public static class ModeViewHolder extends RecyclerView.ViewHolder {
            ImageView coverView;
            CardView cardView;
            TextView useView;
            TextView nameView;

            public ModeViewHolder(View itemView) {
                super(itemView);
                coverView = itemView.findViewById(ResourceIds.ViewIds.mode_item_cover);
                cardView = itemView.findViewById(ResourceIds.ViewIds.mode_card_layout);
                useView = itemView.findViewById(ResourceIds.ViewIds.mode_item_use);
                nameView = itemView.findViewById(ResourceIds.ViewIds.mode_item_name);
            }
        }
    }
}
