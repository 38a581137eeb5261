/*
 * Forwards the Getui SDK's callbacks to the YouthGetuiPush singleton: message payloads as UTF-8
 * text with the application context, and the client ID.
 */
package com.getui.service;

import android.content.Context;

import com.getui.YouthGetuiPush;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;

/**
 * Receives Getui's messages and hands them to YouthGetuiPush.
 */
public class GetuiIntentService extends GTIntentService {
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        YouthGetuiPush.getInstance().onReceiveMessageData(context.getApplicationContext(),
                new String(message.getPayload(), StandardCharsets.UTF_8));
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        YouthGetuiPush.getInstance().onReceiveClientId(clientId);
    }
}
