// Stand-in for utilcode's SPUtils (com.blankj:utilcode): SharedPreferences of the application.
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SPUtils {
	private static SPUtils sInstance;
	private final SharedPreferences sp;

	private SPUtils() {
		sp = Utils.getApp().getSharedPreferences("spUtils", Context.MODE_PRIVATE);
	}

	public static synchronized SPUtils getInstance() {
		if (sInstance == null) {
			sInstance = new SPUtils();
		}
		return sInstance;
	}

	public void put(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public void put(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public String getString(String key, String defaultValue) {
		return sp.getString(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		return sp.getInt(key, defaultValue);
	}
}
