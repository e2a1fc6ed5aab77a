// Stand-in for the coolerfall daemon library: starts the given service or receiver again.
package com.coolerfall.daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class FastIntentHandler {
	private final Context context;
	private final Class<?> target;

	public FastIntentHandler(Context context, Class<?> target) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.target = target;
	}

	void start() {
		Intent intent = new Intent(context, target);
		if (Service.class.isAssignableFrom(target)) {
			context.startService(intent);
		} else {
			context.sendBroadcast(intent);
		}
	}
}
