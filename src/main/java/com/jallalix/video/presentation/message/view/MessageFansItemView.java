/*
 * Shows one new-follower notification: @nickname, text, time, a circular avatar and a follow
 * button. setData fills the views found in onFinishInflate. Tapping the avatar opens item.userUri
 * through the navigator taken from the context, and tapping the button calls toggleFollow with
 * item.user. When item.user is null, the button keeps whatever selection it had and its taps do
 * nothing.
 */
package com.jallalix.video.presentation.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.jallalix.video.common.adapter.view.DataBinder;
import com.jallalix.video.common.contract.TargetNavigator;
import com.jallalix.video.ui.ClickBinder;
import com.jallalix.video.dialog.FollowButton;
import com.jallalix.video.presentation.message.pojo.MessageItemPOJO;
import com.zaldator.video.R;

/**
 * 关注item
 * <p>
 */
public class MessageFansItemView extends RelativeLayout implements DataBinder<MessageItemPOJO> {

    public UniversalImageView avatarView;
    public TextView nameView;
    public TextView descView;
    public TextView timeView;
    public FollowButton followButton;
    /**
     * This is null unless the constructing context implements TargetNavigator, in which case
     * avatar taps are ignored.
     */
    public TargetNavigator listener;

    public MessageFansItemView(Context context) {
        this(context, null);
    }

    public MessageFansItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so the navigator lookup runs for both code and XML creation.
     */
    public MessageFansItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attachListener(context);
    }

    private void attachListener(Context context) {
        if (context instanceof TargetNavigator) {
            this.listener = (TargetNavigator) context;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = findViewById(R.id.message_main_fans_item_avater);
        nameView = findViewById(R.id.message_main_fans_item_title);
        descView = findViewById(R.id.message_main_fans_item_desc);
        timeView = findViewById(R.id.message_main_fans_item_time);
        followButton = findViewById(R.id.message_main_fans_item_follow);
    }

    @Override
    public void setData(final MessageItemPOJO item) {
        nameView.setText("@" + item.nickname);
        descView.setText(item.text);
        timeView.setText(item.ctime);

        avatarView.setAsCircle(true);
        avatarView.setImageUrl(item.avatar);
        // A relation of 1 gives setSelect(false), and any other value gives true. What the
        // selected state looks like is defined by FollowButton.
        if(item.user != null) {
            followButton.setSelect(item.user.relation == 1 ? false : true);
        }
        // A new handler capturing this item is bound on each setData call.
        ClickBinder.bind(avatarView, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openUri(item.userUri);
                }
            }
        });

        // The user object itself is passed to toggleFollow, so any change to its relation is made
        // by FollowButton.
        ClickBinder.bind(followButton, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item.user != null) {
                    followButton.toggleFollow(item.user);
                }
            }
        });

    }
}
