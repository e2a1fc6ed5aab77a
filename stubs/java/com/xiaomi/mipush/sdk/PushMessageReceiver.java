// Stand-in for the Mi push SDK (com.xiaomi.mipush.sdk): hands a delivered intent to the matching callback.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String EXTRA_KIND = "mipush_kind";
	public static final String EXTRA_MESSAGE = "mipush_message";
	public static final String KIND_PASS_THROUGH = "pass_through";
	public static final String KIND_ARRIVED = "arrived";
	public static final String KIND_CLICKED = "clicked";
	public static final String KIND_COMMAND = "command";
	public static final String KIND_REGISTER = "register";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String kind = intent.getStringExtra(EXTRA_KIND);
		Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
		if (kind == null || message == null) {
			return;
		}
		if (message instanceof MiPushCommandMessage) {
			MiPushCommandMessage cmd = (MiPushCommandMessage) message;
			if (KIND_REGISTER.equals(kind)) {
				onReceiveRegisterResult(context, cmd);
			}
			onCommandResult(context, cmd);
		} else if (message instanceof MiPushMessage) {
			MiPushMessage msg = (MiPushMessage) message;
			if (KIND_PASS_THROUGH.equals(kind)) {
				onReceivePassThroughMessage(context, msg);
			} else if (KIND_ARRIVED.equals(kind)) {
				onNotificationMessageArrived(context, msg);
			} else if (KIND_CLICKED.equals(kind)) {
				onNotificationMessageClicked(context, msg);
			}
		}
	}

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
}
