/*
 * Follow-page feed adapter built on BaseRecyclerAdapter for a StaggeredGridLayoutManager. Card
 * rows are forced to full span, and each VideoMainItem shows either its embedded card or a follow
 * item view. A click on a follow item is throttled, logs an analytics event and opens
 * PlayerDetailActivity. The whole items list goes through SharedDataStore, and the item index and
 * nextUrl go as extras.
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
import com.jallalix.video.card.view.CardView;
import com.jallalix.video.common.factory.CardViewFactory;
import com.jallalix.video.presentation.home.view.HomeFollowItemView;
import com.jallalix.video.presentation.play.activities.PlayerDetailActivity;
import com.jallalix.video.util.SharedDataStore;
import com.zaldator.video.R;

/**
 * follow页面列表
 */
public class StaggeredFollowAdapter extends BaseRecyclerAdapter<VideoMainItem> {
    /**
     * Holds the same Context as the base class field it hides.
     */
    protected Context context;

    final public int VIEW_TYPE_FOLLOW = 12;
    public String nextUrl = "";

    public StaggeredFollowAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View createItemView(final ViewGroup parent, int viewType) {
        Log.i("double", "adapter============staglistcreateview========" + viewType);

        View view = null;
        switch (viewType) {

            case VIEW_TYPE_FOLLOW:
                // The follow layout is inflated against parent, so it gets layout params from the
                // parent's layout manager. The default layout is inflated without a parent.
                view = LayoutInflater.from(context).inflate(R.layout.px_home_follow_item_view, parent, false);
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
            // Card positions fill the whole row. The cast needs a StaggeredGridLayoutManager, so
            // any other layout manager would throw here.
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

        // Gives a full row when spanCount is 3, and getSpanSize caps it at spanCount.
        return 3;
    }

    @Override
    protected int getDataViewType(int position) {
        Log.i("double", "adapter============staglistcreateview====mm====");
        // The item index is position minus baseCount. An item with a card takes CardViewFactory's
        // type for that card; otherwise it gets VIEW_TYPE_FOLLOW (12), which createItemView maps
        // to the follow layout.
        VideoMainItem m_item = items.get(position - baseCount);
        if (m_item.card != null) {
            return CardViewFactory.getViewType(m_item.card.type);
        } else
            return VIEW_TYPE_FOLLOW;
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.ItemHolder holder, final int position) {
        Log.i("double", "adapter============staglistcreateview====nn====");
        final VideoMainItem item = items.get(position - baseCount);

        if (item.card != null) {
            CardView cardView = (CardView) holder.itemView;
            cardView.bind(item.card);
        } else {
            try {
                // A failed cast or bind is reported to analytics instead of crashing the list.
                HomeFollowItemView it = (HomeFollowItemView) holder.itemView;
                it.setData(item);

                it.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.i("double", "adapter================onclick===========" + item.author.nickname);
                        Log.i("double", "adapter================onclick====gridmain=======" + item.desc);

                        // 限制快速点击
                        if (!ClickThrottle.tryAcquire()) return;

                        MobclickAgent.onEvent(context, "yy_follow_gotodetail_click_101");

                        // position is captured when the row is bound. The index sent points into
                        // items and leaves out the cards and the header.
                        openDetail(item, position - baseCount);

                    }
                });
                if (item.isTargetAvailable() && callback != null) {

                }
            } catch (Exception e) {
                AnalyticsHelper.onEventWithParams(context, "RecyclerAdapterStaggeredListError", "error", e.toString());

            }
        }
    }

    private void openDetail(VideoMainItem item, int position){
        Intent intent = new Intent(context, PlayerDetailActivity.class);
        // The whole items list, not just the clicked item, is put in the shared store, and the
        // index points into that list.
        SharedDataStore.getInstance().put("videoUrlList", items);
        intent.putExtra("txlive_info_position", position);
        intent.putExtra("txlive_info_nexturl", nextUrl);
        context.startActivity(intent);
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }
}
