/*
 * Renders a notice row whose JSON payload in item.data is parsed with Gson into a notice item.
 * That item carries a title, an optional cover, an HTML description and an optional target with a
 * "more" label. onFinishInflate looks up the child views and bindItem fills them, so binding must
 * follow inflation. When the target is available, both the whole row and the description open it
 * through the shared navigator callback. Otherwise no click handler is left on the row.
 */
package com.jallalix.video.presentation.message.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.liteav.demo.moxiuadd.blur.UniversalImageView;
import com.jallalix.video.common.view.HtmlTextView;
import com.jallalix.video.presentation.message.pojo.DialogItem;
import com.jallalix.video.presentation.message.pojo.DialogNoticeItem;
import com.jallalix.video.presentation.message.pojo.MessagePOJO;
import com.zaldator.video.R;

/**
 * 通知消息
 */

public class DialogItemNoticeView extends DialogItemView {
    /**
     * These view references are assigned in onFinishInflate and stay null before it.
     */
    private UniversalImageView coverView;
    private TextView titleView;
    private HtmlTextView descView;
    private TextView moreView;
    private TextView timeView;


    public DialogItemNoticeView(Context context) {
        this(context, null);
    }

    public DialogItemNoticeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bindItem(MessagePOJO.Author author, DialogItem item) {
        // Clears the row handler first so that a view rebound from a clickable notice to one
        // without a target does not keep the old listener.
        setOnClickListener(null);
        // With null data nothing is updated and the previously bound content stays visible, yet
        // bindItem still returns true.
        if (item.data != null) {
            final DialogNoticeItem dialogNoticeItem = gson.fromJson(item.data, DialogNoticeItem.class);
            titleView.setText(dialogNoticeItem.title);
            // Notices always hide the time view, whatever the parsed item contains.
            timeView.setVisibility(View.GONE);
            descView.setOnClickListener(null);

            // Visibility is set in both branches so a reused view that showed a cover hides it for
            // a notice without one.
            if (dialogNoticeItem.cover != null && dialogNoticeItem.cover.url != null && !TextUtils.isEmpty(dialogNoticeItem.cover.url)) {
                coverView.setVisibility(View.VISIBLE);
                coverView.setImageUrl(dialogNoticeItem.cover.url);
            }else{
                coverView.setVisibility(View.GONE);
            }
            // Passing the navigator callback lets links inside the HTML description route through
            // the same navigator as the row.
            descView.setHtmlTextWithListener(callback,dialogNoticeItem.desc);
            Log.i("MX","dialogNoticeItem.isTargetAvailable():"+dialogNoticeItem.isTargetAvailable());
            if (dialogNoticeItem.isTargetAvailable()) {
                moreView.setVisibility(View.VISIBLE);
                moreView.setText(dialogNoticeItem.more);
                setOnClickListener(new NoticeClickListener(dialogNoticeItem));
                descView.setOnClickListener(new NoticeClickListener(dialogNoticeItem));
            } else {
                moreView.setVisibility(View.GONE);
            }
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverView = findViewById(R.id.itemImage);
        titleView = findViewById(R.id.itemTitle);
        descView = findViewById(R.id.itemDesc);
        moreView = findViewById(R.id.itemMore);
        timeView = findViewById(R.id.itemCreateTime);
    }

    /**
     * Each listener keeps the parsed notice it was created for, so a click opens that item's
     * target and not the row's current data.
     */
    class NoticeClickListener implements OnClickListener {
        DialogNoticeItem item;

        public NoticeClickListener(DialogNoticeItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // Skips the target when descView's lastClickTime is within the last 500 ms. For
            // example, 300 ms ago gives no call, while 800 ms ago calls handleTarget.
            if ((System.currentTimeMillis() - descView.lastClickTime) > 500) {
                callback.handleTarget(item);// 这里是跳转链接
                //禁止快速点击
            }
        }
    }
}
