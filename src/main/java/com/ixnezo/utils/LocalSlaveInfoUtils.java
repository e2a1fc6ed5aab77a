package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmevo.airplug.CLibApplication;

/** Slaves the user deleted that the gateway still lists, kept on the phone by serial number. */
public class LocalSlaveInfoUtils {
	private static final String PREFS = "local_slave_info";
	private final SharedPreferences sp;

	public LocalSlaveInfoUtils() {
		sp = CLibApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void setSlaveInvalid(long sn, boolean invalid) {
		String key = "invalid_" + sn;
		if (invalid) {
			sp.edit().putBoolean(key, true).apply();
		} else if (sp.contains(key)) {
			sp.edit().remove(key).apply();
		}
	}

	public boolean isSlaveInvalid(long sn) {
		return sp.getBoolean("invalid_" + sn, false);
	}
}
