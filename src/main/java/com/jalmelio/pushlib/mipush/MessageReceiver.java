/*
 * Adapts the MiPush SDK's receiver callbacks to this library. Pass-through messages, notification
 * clicks and notification arrivals are each forwarded to the MiPushDispatcher instance obtained
 * for the context. A successful registration stores the returned registration id there. Command
 * results are parsed into a command name, up to two arguments and a result code, but only the
 * register callback changes any state.
 */
package com.jalmelio.pushlib.mipush;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
		MiPushDispatcher.getInstance(context).handlePassThroughMessage(message);
	}

	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		MiPushDispatcher.getInstance(context)
				.handleNotificationClicked(message);
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		MiPushDispatcher.getInstance(context).handleNotificationArrived(message);
	}

	@Override
	public void onCommandResult(Context context,
			MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Arguments are read defensively: a null or short list yields null, so a one-element list
		// gives cmdArg1 a value and leaves cmdArg2 null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		if ("register".equals(command)) {
			long resultCode = message.getResultCode();
			// Collapses the long result code to its sign: -5 maps to -1, 0 to 0, and 7 to 1.
			int result = resultCode < 0 ? -1 : (resultCode == 0 ? 0 : 1);
			// 注册
		} else if ("set-alias".equals(command)) {
			long resultCode = message.getResultCode();
			int result = resultCode < 0 ? -1 : (resultCode == 0 ? 0 : 1);
			// 设置别名
		} else if ("unset-alias".equals(command)) {
			long resultCode = message.getResultCode();
			int result = resultCode < 0 ? -1 : (resultCode == 0 ? 0 : 1);
			// 取消设置别名
		} else if ("subscribe-topic".equals(command)) {
			long resultCode = message.getResultCode();
			int result = resultCode < 0 ? -1 : (resultCode == 0 ? 0 : 1);
			// 订阅主题
		} else if ("unsubscibe-topic".equals(command)) {
			long resultCode = message.getResultCode();
			int result = resultCode < 0 ? -1 : (resultCode == 0 ? 0 : 1);
			// 取消订阅主题
		} else if ("accept-time".equals(command)) {
			long resultCode = message.getResultCode();
			// 设置可以接收消息的开始时间和结束时间
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage message) {
		String command = message.getCommand();
		if ("register".equals(command)) {
			long resultCode = message.getResultCode();
			// Only result code 0 stores an id. The first command argument is passed on, and it is
			// null when the argument list is null or empty.
			if (resultCode == 0) {
				List<String> arguments = message.getCommandArguments();
				String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
						.get(0) : null);
				MiPushDispatcher.getInstance(context).setRegId(cmdArg1);
			}
		}
	}
}
