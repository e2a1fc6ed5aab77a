/*
 * Vibrates the device for the given milliseconds, and does nothing when no vibrator service is
 * returned.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
	public static void Vibrate(Context context, int milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vib != null) {
			vib.vibrate(milliseconds);
		}
	}
}
