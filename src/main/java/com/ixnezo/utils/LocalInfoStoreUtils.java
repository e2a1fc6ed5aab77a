/*
 * Stores and reads strings by key in one private preferences file through one shared instance. The
 * instance is built on the first request and keeps that context's application context, so contexts
 * passed later are ignored.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmevo.airplug.CLibApplication;

/** Names and other small values the phone keeps for devices, by key. */
public class LocalInfoStoreUtils {
	private static final String PREFS = "local_info_store";
	private static LocalInfoStoreUtils instance;
	private final SharedPreferences sp;

	private LocalInfoStoreUtils(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized LocalInfoStoreUtils getInstance(Context context) {
		if (instance == null) {
			instance = new LocalInfoStoreUtils(context);
		}
		return instance;
	}

	public static LocalInfoStoreUtils getInstance() {
		return getInstance(CLibApplication.getAppContext());
	}

	public void storeString(String key, String value) {
		// apply updates the in-memory values at once and writes the file in the background, so a
		// following restoreString already sees the value.
		sp.edit().putString(key, value).apply();
	}

	public String restoreString(String key, String defValue) {
		return sp.getString(key, defValue);
	}
}
