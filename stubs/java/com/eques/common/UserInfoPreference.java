// Stand-in for the door-bell camera SDK's UserInfoPreference (com.eques): its settings in SharedPreferences.
package com.eques.common;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoPreference {
	private final SharedPreferences sp;

	public UserInfoPreference(Context context) {
		sp = context.getSharedPreferences("eques_user_info", Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return sp.getString(key, null);
	}
}
