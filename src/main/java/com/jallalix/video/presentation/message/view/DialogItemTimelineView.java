/*
 * Renders a timestamp separator row. bindItem ignores the author, formats item.timestamp with
 * TimeFormatter, and shows the result in the one text view found at inflation.
 */
package com.jallalix.video.presentation.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jallalix.video.util.TimeFormatter;
import com.jallalix.video.presentation.message.pojo.DialogItem;
import com.jallalix.video.presentation.message.pojo.MessagePOJO;
import com.zaldator.video.R;

public class DialogItemTimelineView extends DialogItemView {

    private TextView timeView;

    public DialogItemTimelineView(Context context) {
        this(context, null);
    }

    public DialogItemTimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bindItem(MessagePOJO.Author author, DialogItem item) {
        // Only the timestamp is read from the item, so the formatting rules live entirely in
        // TimeFormatter.
        String time = TimeFormatter.formatTimestamp(item.timestamp);
        timeView.setText(time);
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This must run before bindItem, which writes to timeView.
        timeView = findViewById(R.id.tvName);
    }
}
