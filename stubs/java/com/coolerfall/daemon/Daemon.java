// Stand-in for the coolerfall daemon library (native watchdog process): no watchdog process here.
package com.coolerfall.daemon;

import android.content.Context;

public class Daemon {
	public static void run(Context context, Class<?> daemonServiceClazz, int interval) {
	}
}
