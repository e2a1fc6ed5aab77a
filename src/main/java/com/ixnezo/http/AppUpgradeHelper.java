package com.ixnezo.http;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.galmevo.airplug.SystemSettingsActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SoftNewestVersionInfo;
import com.ixnezo.utils.Config;

/**
 * Checks whether the SDK knows a newer app version than this one and keeps it in Config; when
 * asked to show the result, posts it to the settings page (message 4321, "newVersion").
 */
public class AppUpgradeHelper {
	public static final int MSG_APP_UPGRADE = 4321;
	private final Activity activity;
	private final boolean showResult;

	public AppUpgradeHelper(Activity activity, boolean showResult) {
		this.activity = activity;
		this.showResult = showResult;
	}

	public void CheckNewVersion() {
		SoftNewestVersionInfo info = CLib.ClUpdateGetNewestVersion();
		String newest = info == null ? null : info.android_newest_version;
		String newVersion = newest != null && hasNewVersion(newest) ? newest : "";
		Config.getInstance(activity).setAppNewVersion(newVersion);
		if (showResult && SystemSettingsActivity.appUpgradeHandler != null) {
			Message msg = SystemSettingsActivity.appUpgradeHandler.obtainMessage(MSG_APP_UPGRADE);
			Bundle b = new Bundle();
			b.putString("newVersion", newVersion);
			msg.setData(b);
			msg.sendToTarget();
		}
	}

	/** True when the dotted version (e.g. "2.10.1") is above the installed one. */
	public boolean hasNewVersion(String version) {
		String[] a = version.trim().split("\\.");
		String[] b = Config.getInstance(activity).getLocalVersion().trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parse(a[i]) : 0;
			int y = i < b.length ? parse(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
