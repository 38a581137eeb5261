/*
 * Recycler adapter for comment messages. Every row gets the same view type and is inflated from
 * the comment item layout; storing and binding items are left to BaseRecyclerAdapter.
 */
package com.jallalix.video.presentation.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallalix.video.common.adapter.BaseRecyclerAdapter;
import com.jallalix.video.presentation.message.pojo.MessageItemPOJO;
import com.zaldator.video.R;

/**
 * 评论列表adapter
 */
public class CommentItemAdapter extends BaseRecyclerAdapter<MessageItemPOJO> {
    private LayoutInflater inflater;

    public CommentItemAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    protected int defaultViewType(int position) {
        return 10;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        // attachToRoot is false so that the RecyclerView adds the row itself.
        return inflater.inflate(R.layout.message_main_comment_item, parent, false);
    }
}
