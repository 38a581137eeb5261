/*
 * Adapts a list of UserPOJO items for a RecyclerView where every position reports the same view
 * type, so each row is inflated from the friends list item layout; any other view type is handed
 * to the base class's createItemView.
 */
package com.jallalix.video.presentation.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallalix.video.common.adapter.BaseRecyclerAdapter;
import com.jallalix.video.common.pojo.UserPOJO;
import com.zaldator.video.R;

public class FriendsAdapter extends BaseRecyclerAdapter<UserPOJO> {

    /**
     * Returned for every position by defaultViewType and matched again in createItemView to pick
     * the friends row layout.
     */
    public final int viewType = 10;

    public FriendsAdapter(Context context) {
        super(context);
    }

    @Override
    protected int defaultViewType(int i) {
        return viewType;
    }

    @Override
    protected View createItemView(ViewGroup viewGroup, int viewType) {
        if (viewType == this.viewType) {
            return LayoutInflater.from(context).inflate(R.layout.tm_mine_friends_list_item, viewGroup, false);
        }
        return super.createItemView(viewGroup, viewType);
    }
}
