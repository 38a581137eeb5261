/*
 * Receives the message-update broadcast for social interactions. For each matching intent it
 * increments the unread counter for the message type and stores the message id as a notification
 * id under that type, so YouthGetuiPush can cancel those notifications by type later.
 */
package com.getui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.getui.YouthGetuiPush;
import com.jallalix.video.presentation.message.MessageCounter;

public class MessageSocialInteractReceiver extends BroadcastReceiver {
    public static final String MESSAGE_ACTION = "youth.getui.message.update";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String MESSAGE_ID = "message_id";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && MESSAGE_ACTION.equals(intent.getAction())) {
            String type = intent.getStringExtra(MESSAGE_TYPE);
            String messageId = intent.getStringExtra(MESSAGE_ID);
            // The counter is incremented even when the type or id extra is missing.
            MessageCounter.getInstance().addMessage(type);
            if (!TextUtils.isEmpty(messageId)) {
                // The id must be decimal integer text; anything else makes Integer.parseInt throw
                // NumberFormatException here.
                YouthGetuiPush.getInstance().addNotifyIds(type, Integer.parseInt(messageId));
            }
        }
    }
}
