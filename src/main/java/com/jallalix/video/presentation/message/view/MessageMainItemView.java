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
import com.jallalix.video.presentation.message.pojo.MessageItemPOJO;
import com.zaldator.video.R;

/**
 * 会话列表item
 * <p>
 */
public class MessageMainItemView extends RelativeLayout implements DataBinder<MessageItemPOJO> {

    public UniversalImageView avatarView;
    public TextView titleView;
    public TextView descView;
    public TextView timeView;
    public TextView numDotView;
    public View dotView;

    public TargetNavigator listener;

    public MessageMainItemView(Context context) {
        this(context, null);
    }

    public MessageMainItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageMainItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Row clicks do nothing unless the context implements TargetNavigator.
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
        avatarView = findViewById(R.id.message_main_item_avater);
        titleView = findViewById(R.id.message_main_item_title);
        descView = findViewById(R.id.message_main_item_desc);
        timeView = findViewById(R.id.message_main_item_time);
        numDotView = findViewById(R.id.message_main_item_num_dot);
        dotView = findViewById(R.id.message_main_item_dot);
    }

    @Override
    public void setData(final MessageItemPOJO item) {
        // The title shows item.content and the description shows item.text, unlike the comment
        // row.
        titleView.setText(item.content);
        descView.setText(item.text);
        timeView.setText(item.ctime);
        // dotView is visible when num is 0 or below and hidden when num is above 0. numDotView is
        // never set here.
        boolean numNoZore = item.num > 0;
        dotView.setVisibility(numNoZore ? View.GONE : View.VISIBLE);

        avatarView.setAsCircle(true);
        avatarView.setImageUrl(item.avatar);
        // Opens targetUri without finishing the host, unlike the comment and praise rows.
        ClickBinder.bind(MessageMainItemView.this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openUri(item.targetUri);
                }
            }
        });
    }

}
