/*
 * Shows one comment notification: the commenter's nickname prefixed with @, the comment content,
 * an action label, the time, a circular avatar and a rounded cover. setData fills the child views
 * found in onFinishInflate and makes the whole row open item.targetUri through the navigator, then
 * finish the host activity. The navigator comes from the constructing context only when that
 * context implements TargetNavigator. Otherwise taps do nothing.
 */
package com.jallalix.video.presentation.message.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.jallalix.video.common.adapter.view.DataBinder;
import com.jallalix.video.common.contract.TargetNavigator;
import com.jallalix.video.ui.ClickBinder;
import com.jallalix.video.util.DensityUtil;
import com.jallalix.video.presentation.message.pojo.MessageItemPOJO;
import com.zaldator.video.R;

/**
 * 评论item
 * <p>
 */
public class MessageCommentItemView extends RelativeLayout implements DataBinder<MessageItemPOJO> {

    public UniversalImageView avatarView;
    public UniversalImageView coverView;
    public TextView titleView;
    public TextView descView;
    public TextView timeView;
    public TextView actionView;
    /**
     * This stays null when the context is not a TargetNavigator. The click handler checks for
     * that.
     */
    public TargetNavigator listener;

    public MessageCommentItemView(Context context) {
        this(context, null);
    }

    public MessageCommentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here, so the navigator is attached however the view is created.
     */
    public MessageCommentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        avatarView = findViewById(R.id.message_main_comment_item_avater);
        coverView = findViewById(R.id.message_main_comment_item_cover);
        titleView = findViewById(R.id.message_main_comment_item_title);
        descView = findViewById(R.id.message_main_comment_item_desc);
        timeView = findViewById(R.id.message_main_comment_item_time);
        actionView = findViewById(R.id.message_main_comment_item_action);
    }

    @Override
    public void setData(final MessageItemPOJO item) {
        titleView.setText("@" + item.nickname);
        descView.setText(item.content);
        // content holds the comment body, while text fills the separate action label.
        actionView.setText(item.text);
        timeView.setText(item.ctime);

        avatarView.setAsCircle(true);
        avatarView.setImageUrl(item.avatar);
        // Converts 4 dp to pixels so the corner rounding scales with screen density.
        coverView.setCornersRadius(DensityUtil.dpToPx(4.0f));
        coverView.setImageUrl(item.cover_url);
        // The handler captures this item on each setData call. The cast inside needs the view's
        // context to be an Activity.
        ClickBinder.bind(MessageCommentItemView.this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openUri(item.targetUri);
                    ((Activity) getContext()).finish();
                }
            }
        });
    }
}
