// Stand-in for the coolerfall daemon library: the watching service, bindable in-process.
package com.coolerfall.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DaemonService extends Service {
	private final IDaemonInterface.Stub binder = new IDaemonInterface.Stub() {
		@Override
		public String getName() {
			return DaemonService.class.getName();
		}

		@Override
		public void setAllow(boolean isAllow) {
			DaemonHelper.setAllowDaemon(isAllow);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
