/*
 * Filters broadcasts down to the push message action, logs the intent and hands a PushMessage
 * built from its extras to onPushMessage, which does nothing unless a subclass overrides it.
 */
package com.jalmelio.pushlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"com.jalmelio.pushlib.message".equals(intent.getAction())) {
			return;
		}

		Log.d("com.jalmelio.sdk.push", intent.toString());
		onPushMessage(context, PushMessage.fromBundle(intent.getExtras()));
	}

	/**
	 * 接收到透传的message时被调用 请在子类中重写该方法
	 * 
	 * @param message
	 */
	protected void onPushMessage(Context context, PushMessage message) {
	}
}
