/*
 * A header tile for one message category, with a label, an icon and an unread badge. setHeader
 * sets the label and icon. setData attaches a UserStatistic whose name and num then overwrite the
 * label and drive the badge. A click opens the statistic's targetUri with the unread count
 * appended, then hides the badge. handleUnreadEvent, incrementUnread and clearUnread change the
 * statistic's num in place, so the caller's object sees those changes.
 */
package com.jallalix.video.presentation.message.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalix.video.common.contract.TargetNavigator;
import com.jallalix.video.ui.ClickBinder;
import com.jallalix.video.presentation.message.pojo.MessageMainPOJO;
import com.zaldator.video.R;

/**
 * 消息头部item
 * <p>
 */
public class MessageHeaderGridItemView extends FrameLayout implements View.OnClickListener {
    private TextView nameView;
    private TextView countView;
    private ImageView iconView;
    /**
     * This is null until setData. Clicks and increments do nothing while it is null.
     */
    private MessageMainPOJO.UserStatistic statistic;

    public TargetNavigator listener;
    /**
     * Only assigned by setHeader and not read in this class.
     */
    public String tag;

    public MessageHeaderGridItemView(Context context) {
        this(context, null);
    }

    public MessageHeaderGridItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageHeaderGridItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The click binding is made in the constructor, before the children exist. This works
        // because onClick looks at countView only when a click happens.
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = findViewById(R.id.message_main_header_item_name);
        countView = findViewById(R.id.message_main_header_item_count);
        iconView = findViewById(R.id.message_main_header_item_image);
    }

    private void init(Context context) {
        if (context instanceof TargetNavigator) {
            this.listener = (TargetNavigator) context;
        }
        ClickBinder.bind(this, this);
    }

    public void setHeader(String tag, int typeResId, int iconResId) {
        // typeResId is a string resource, and a later setData replaces it with statistic.name.
        nameView.setText(typeResId);
        iconView.setImageResource(iconResId);
        this.tag = tag;
    }

    public void setData(MessageMainPOJO.UserStatistic pojo) {
        this.statistic = pojo;
        // A null statistic leaves the label and badge as they were. It also turns click handling
        // off.
        if (this.statistic == null) {
            return;
        }

        nameView.setText(statistic.name);
        // A count of zero hides the badge. formatCount caps the text at 99+.
        countView.setVisibility(statistic.num == 0 ? GONE : VISIBLE);
        countView.setText(formatCount(statistic.num));
    }


    @Override
    public void onClick(View v) {
        if (listener != null && statistic != null) {
            // Example: a statistic with num 5 opens targetUri with unreadManual=5 appended. The
            // badge is hidden, but num keeps its value until clearUnread.
            Uri laucherUrl = Uri.parse(statistic.targetUri).buildUpon().appendQueryParameter("unreadManual",
                    String.valueOf(statistic.num)).build();
            listener.openUri(laucherUrl);
            countView.setVisibility(View.GONE);
        }
    }

    // 2: 未读清空, 1: 未读数增加
    public void handleUnreadEvent(int event) {
        // Event 2 clears the count, event 1 adds one, and any other value is ignored.
        if (event == 2) {
            clearUnread();
        }
        if (event == 1) {
            incrementUnread();
        }
    }

    /**
     * 未读消息数++
     */
    public void incrementUnread() {
        if (statistic != null) {
            // For example, a count of 99 becomes 100 and the badge reads 99+.
            statistic.num += 1;
            countView.setText(formatCount(statistic.num));
            countView.setVisibility(statistic.num == 0 ? GONE : VISIBLE);
        }
    }

    /**
     * 未读消息清空
     */
    public void clearUnread() {
        if (statistic != null) {
            statistic.num = 0;
        }
        // The badge is hidden even when no statistic is attached.
        countView.setVisibility(GONE);
    }

    private String formatCount(int count) {
        // Counts from 0 to 99 show as digits, and 100 or more shows 99+.
        return count < 100 ? String.valueOf(count) : "99+";
    }
}
