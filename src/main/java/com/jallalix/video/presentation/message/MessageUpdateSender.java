package com.jallalix.video.presentation.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.getui.broadcast.MessageSocialInteractReceiver;
import com.getui.pojo.YouthPushMessage;

/**
 * Tells MessageSocialInteractReceiver that an interaction push arrived: the message type is the
 * "type" parameter of the push's uri (praise, comment, follow), the id its notification id.
 */
public class MessageUpdateSender {

    public void sendUpdateBroadcast(Context context, YouthPushMessage message) {
        Intent intent = new Intent(MessageSocialInteractReceiver.MESSAGE_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(MessageSocialInteractReceiver.MESSAGE_TYPE, Uri.parse(message.uri).getQueryParameter("type"));
        intent.putExtra(MessageSocialInteractReceiver.MESSAGE_ID, String.valueOf(message.notifyId));
        context.sendBroadcast(intent);
    }
}
