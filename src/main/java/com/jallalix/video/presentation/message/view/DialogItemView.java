/*
 * Base class for dialog rows. It keeps the inflating context, adopts that context as the navigator
 * callback when it implements TargetNavigator, and gives subclasses a shared Gson instance. It
 * also stores the row position and the action listener that subclass click handlers read.
 * Subclasses fill themselves in bindItem.
 */
package com.jallalix.video.presentation.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.jallalix.video.common.contract.TargetNavigator;
import com.jallalix.video.presentation.message.listener.MessageActionListener;
import com.jallalix.video.presentation.message.pojo.DialogItem;
import com.jallalix.video.presentation.message.pojo.MessagePOJO;

public abstract class DialogItemView extends LinearLayout {
    protected Context context;

    public DialogItemView(Context context) {
        this(context, null);
    }

    protected TargetNavigator callback;

    public DialogItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // When the context is not a TargetNavigator, callback stays null.
        if (context instanceof TargetNavigator) {
            callback = (TargetNavigator) context;
        }
    }

    /**
     * This should be called before bindItem, because handlers created there read the listener. The
     * position field is read when a click happens.
     */
    public void setPositionAndListener(int position, MessageActionListener listener) {
        this.position = position;
        this.listener = listener;
    }

    protected int position;
    protected Gson gson = new Gson();
    protected MessageActionListener listener;

    /**
     * DialogItemNoticeView, DialogItemTextView and DialogItemTimelineView all return true here.
     */
    public abstract boolean bindItem(MessagePOJO.Author author, DialogItem item);
}
