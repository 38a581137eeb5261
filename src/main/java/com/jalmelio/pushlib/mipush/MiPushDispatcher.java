/*
 * Converts each MiPush callback into a PushMessage tagged with its kind, then sends it as a
 * broadcast limited to this app's own package. A single shared instance holds the application
 * context, and the registration id is saved to a private preferences file.
 */
package com.jalmelio.pushlib.mipush;

import android.content.Context;
import android.content.Intent;

import com.jalmelio.pushlib.PushMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * Turns MiPush callbacks into the app's "com.jalmelio.pushlib.message" broadcast, which
 * PushMessageReceiver subclasses receive, and keeps the registration id.
 */
public class MiPushDispatcher {
    private static MiPushDispatcher instance;
    private final Context context;

    private MiPushDispatcher(Context context) {
        // The application context is kept so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized MiPushDispatcher getInstance(Context context) {
        // The first caller's context fixes the instance, and contexts passed later are ignored.
        if (instance == null) {
            instance = new MiPushDispatcher(context);
        }
        return instance;
    }

    public void handlePassThroughMessage(MiPushMessage message) {
        dispatch(message, "passthrough");
    }

    public void handleNotificationClicked(MiPushMessage message) {
        dispatch(message, "clicked");
    }

    public void handleNotificationArrived(MiPushMessage message) {
        dispatch(message, "arrived");
    }

    public void setRegId(String regId) {
        // apply saves the id asynchronously.
        context.getSharedPreferences("mipush", Context.MODE_PRIVATE).edit().putString("regId", regId).apply();
    }

    private void dispatch(MiPushMessage miPushMessage, String type) {
        PushMessage message = new PushMessage();
        message.messageId = miPushMessage.getMessageId();
        message.title = miPushMessage.getTitle();
        message.description = miPushMessage.getDescription();
        message.content = miPushMessage.getContent();
        // type is one of the three tags passed by the handle methods above.
        message.type = type;
        Intent intent = new Intent("com.jalmelio.pushlib.message");
        // Limits delivery to receivers in this app's package.
        intent.setPackage(context.getPackageName());
        intent.putExtras(message.toBundle());
        context.sendBroadcast(intent);
    }
}
