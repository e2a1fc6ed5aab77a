// Stand-in for utilcode's SPUtils (com.blankj:utilcode): SharedPreferences of the application.
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class SPUtils {
	private static final Map<String, SPUtils> INSTANCES = new HashMap<String, SPUtils>();
	private final SharedPreferences sp;

	private SPUtils(String name) {
		sp = Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static synchronized SPUtils getInstance() {
		return getInstance("spUtils");
	}

	public static synchronized SPUtils getInstance(String name) {
		SPUtils sp = INSTANCES.get(name);
		if (sp == null) {
			sp = new SPUtils(name);
			INSTANCES.put(name, sp);
		}
		return sp;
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
