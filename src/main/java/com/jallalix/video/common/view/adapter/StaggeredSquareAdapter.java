/*
 * Square-page waterfall adapter built on BaseRecyclerAdapter for a StaggeredGridLayoutManager.
 * Card rows span the whole row, and every item position shows a HomeSquareItemView. Tapping an
 * item is throttled, logs an analytics event and calls the static openDetail. openDetail puts the
 * items list in SharedDataStore and starts PlayerDetailActivity with the index and nextUrl.
 */
package com.jallalix.video.common.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalmelio.authlib.util.ClickThrottle;
import com.umeng.analytics.MobclickAgent;
import com.jallalix.video.analytics.AnalyticsHelper;
import com.jallalix.video.card.pojo.VideoMainItem;
import com.jallalix.video.presentation.home.view.HomeSquareItemView;
import com.jallalix.video.presentation.play.activities.PlayerDetailActivity;
import com.jallalix.video.util.SharedDataStore;
import com.zaldator.video.R;

import java.util.ArrayList;

/**
 * 瀑布流广场
 */
public class StaggeredSquareAdapter extends BaseRecyclerAdapter<VideoMainItem> {
    /**
     * Holds the same Context as the base class field it hides.
     */
    protected Context context;
    final public int VIEW_TYPE_BASE = 11;
    final public int VIEW_TYPE_RESERVED = 12;
    final public int VIEW_TYPE_SQUARE = 13;

    public String nextUrl = "";

    public StaggeredSquareAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View createItemView(final ViewGroup parent, int viewType) {
        Log.i("double", "adapter============staglistcreateview========" + viewType);

        View view = null;
        switch (viewType) {

            case VIEW_TYPE_SQUARE:
                // VIEW_TYPE_SQUARE (13) passes the >= TYPE_CARD test in createHolder and gets the
                // square layout, inflated against parent for its layout params. Any other type
                // gets the feed layout with no parent.
                view = LayoutInflater.from(context).inflate(R.layout.yy_home_square_item_view, parent, false);
                break;

            default:
                view = LayoutInflater.from(context).inflate(R.layout.px_home_feed_item_view, null);
                break;
        }

        return view;
    }

    @Override
    public void bindHolder(BaseRecyclerAdapter.ItemHolder holder, int position) {
        if (position < cardCount) {
            // Card positions take the full row, and the cast expects StaggeredGridLayoutManager
            // params.
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            params.setFullSpan(true);
        }
        super.bindHolder(holder, position);
    }

    /**
     * 根据位置，确定每个item的SpanSize（跨度）
     *
     * @param position 位置
     */
    @Override
    protected int getSpanForItem(int position) {

        // With the default spanCount of 3, getSpanSize returns 2 for items. A spanCount below 2
        // caps it.
        return 2;
    }

    @Override
    protected int getDataViewType(int position) {
        Log.i("double", "adapter============staglistcreateview====mm====");
        // Every item position gets the square type, whatever the item holds.
        return VIEW_TYPE_SQUARE;
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.ItemHolder holder, final int position) {
        Log.i("double", "adapter============staglistcreateview====nn====");
        final VideoMainItem item = items.get(position - baseCount);

        try {
            // A failed cast or bind is sent to analytics as RecyclerAdapterStaggeredListError, and
            // the row is left as it is.
            HomeSquareItemView it = (HomeSquareItemView) holder.itemView;
            it.setData(item);
            Log.i("double", "adapter============staglistcreateview====ss=item===" + item.desc + "======position======" + position);

            it.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i("double", "adapter================onclick===========" + item.author.nickname);
                    // 限制快速点击
                    if (!ClickThrottle.tryAcquire()) return;

                    MobclickAgent.onEvent(context, "yy_square_gotodetail_click_101");
                    // Passes the index into items, without baseCount, and the nextUrl held
                    // at click time.
                    openDetail(context,position - baseCount,items,nextUrl);

                }
            });
            if (item.isTargetAvailable() && callback != null) {

            }
        } catch (Exception e) {
            AnalyticsHelper.onEventWithParams(context, "RecyclerAdapterStaggeredListError", "error", e.toString());

        }
    }


    /**
     * Static, so it can be called without an adapter instance. The list itself is handed to
     * SharedDataStore under videoUrlList, and position must index into that list.
     */
    public static void openDetail(Context context,int position, ArrayList<VideoMainItem> items, String nextUrl){
        Intent intent = new Intent(context, PlayerDetailActivity.class);
        SharedDataStore.getInstance().put("videoUrlList", items);
        intent.putExtra("txlive_info_position", position);
        intent.putExtra("txlive_info_nexturl", nextUrl);
        context.startActivity(intent);
    }

    public void setNextUrl(String nextUrl) {
        // Applies to later clicks, since the click handler reads nextUrl when it runs.
        this.nextUrl = nextUrl;
    }
}
