// Stand-in for the coolerfall daemon library: a receiver that starts DaemonService.
package com.coolerfall.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DaemonReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (DaemonHelper.isAllowDaemon()) {
			DaemonHelper.startService(context, DaemonService.class);
		}
	}
}
