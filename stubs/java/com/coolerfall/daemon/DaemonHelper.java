// Stand-in for the coolerfall daemon library: starts services, no watchdog process.
package com.coolerfall.daemon;

import android.content.Context;
import android.content.Intent;

public class DaemonHelper {
	private static boolean sAllow;

	public static void setAllowDaemon(boolean allow) {
		sAllow = allow;
	}

	public static boolean isAllowDaemon() {
		return sAllow;
	}

	public static void startService(Context context, Class<?> clazz) {
		context.startService(new Intent(context, clazz));
	}

	public static void startFastService(FastIntentHandler handler) {
		if (handler != null) {
			handler.start();
		}
	}

	public static void stopDaemon(Context context) {
		sAllow = false;
		context.stopService(new Intent(context, DaemonService.class));
	}
}
