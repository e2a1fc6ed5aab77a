// Stand-in for the coolerfall daemon library: a service that only holds the foreground notification id.
package com.coolerfall.daemon;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ForegroundService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int id = intent != null ? intent.getIntExtra("notify_id", 0) : 0;
		if (id != 0) {
			startForeground(id, new Notification());
		}
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
