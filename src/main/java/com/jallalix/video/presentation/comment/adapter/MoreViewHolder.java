/*
 * Binds a level-3 row as a single text button that either loads more replies or shrinks them,
 * choosing by the row's pre_sub_url and children_url, and reports clicks to the adapter through
 * the view's tag and id.
 */
package com.jallalix.video.presentation.comment.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalix.video.DemoApplication;
import com.jallalix.video.ui.ClickBinder;
import com.jallalix.video.presentation.comment.pojo.ApiCommentResponse;
import com.zaldator.video.R;

public class MoreViewHolder extends RecyclerView.ViewHolder {

    private TextView moreText;
    private View dividerPort, dividerLand;

    public MoreViewHolder(View itemView) {
        super(itemView);
        moreText = itemView.findViewById(R.id.comment_item_more);
        dividerPort = itemView.findViewById(R.id.comment_more_divider_port);
        dividerLand = itemView.findViewById(R.id.comment_more_divider_land);
    }

    public void bind(View.OnClickListener listener, ApiCommentResponse.CommentPoJo pojo, int position) {
        // Shrink mode applies when pre_sub_url is set and children_url empty: the id becomes
        // comment_more_shrink so CommentAdapter.onClick calls onShrink, and the row is flagged
        // hide. Otherwise equal URLs show the label with count, different ones the expand label.
        if (!TextUtils.isEmpty(pojo.pre_sub_url) && TextUtils.isEmpty(pojo.children_url)) {
            moreText.setText(DemoApplication.instance.getResources().getString(R.string.comment_shrink));
            moreText.setId(R.id.comment_more_shrink);
            pojo.hide = true;
        } else {
            if (pojo.pre_sub_url.equals(pojo.children_url)) {
                moreText.setText(DemoApplication.instance.getResources().getString(R.string.comment_more_count, pojo.count));
                moreText.setId(R.id.comment_item_more);
            } else {
                moreText.setText(DemoApplication.instance.getResources().getString(R.string.comment_expand_more));
                moreText.setId(R.id.comment_item_more);
            }
        }

        moreText.setTag(position);
        ClickBinder.bind(moreText, listener);
        // Both dividers show only while the row counts at least one reply.
        dividerLand.setVisibility(pojo.count > 0 ? View.VISIBLE : View.GONE);
        dividerPort.setVisibility(pojo.count > 0 ? View.VISIBLE : View.GONE);
    }
}
