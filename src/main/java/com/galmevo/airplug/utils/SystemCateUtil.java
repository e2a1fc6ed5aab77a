package com.galmevo.airplug.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system settings page of this app, where the user grants the permissions that were
 * denied.
 */
public class SystemCateUtil {

	public static void gotoPermission(Activity activity) {
		activity.startActivity(buildIntent(activity));
	}

	/** The result comes back to the activity's onActivityResult under requestCode. */
	public static void gotoPermission(Activity activity, int requestCode) {
		activity.startActivityForResult(buildIntent(activity), requestCode);
	}

	private static Intent buildIntent(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		return intent;
	}
}
