package com.galmevo.rf.hutlon.baidufacelogin.widget;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Screen brightness of one page.
 */
public class BrightnessTools {
	/**
	 * Sets the brightness of the activity's window, 0 to 255.
	 */
	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = Math.max(0, Math.min(255, brightness)) / 255f;
		activity.getWindow().setAttributes(lp);
	}
}
