/*
 * Stand-in for the MiPush SDK's receiver base (com.xiaomi.mipush.sdk.PushMessageReceiver). No
 * MiPush service runs here; whoever raises a push (a test, the README run) sends this receiver an
 * intent with a "message" (MiPushMessage) or "command" (MiPushCommandMessage) extra and a "type"
 * extra: passthrough, clicked, arrived, command or register.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("message");
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra("command");
        if ("passthrough".equals(type)) {
            onReceivePassThroughMessage(context, message);
        } else if ("clicked".equals(type)) {
            onNotificationMessageClicked(context, message);
        } else if ("arrived".equals(type)) {
            onNotificationMessageArrived(context, message);
        } else if ("command".equals(type)) {
            onCommandResult(context, command);
        } else if ("register".equals(type)) {
            onReceiveRegisterResult(context, command);
        }
    }
}
