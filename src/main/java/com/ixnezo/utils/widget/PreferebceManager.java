/*
 * Stores an x, y position and a right-side flag in a private shared-preferences file. Each setter
 * writes its one key through apply, which saves in the background. The getters return 0 or false
 * until a value has been stored.
 */
package com.ixnezo.utils.widget;

import android.content.Context;
import android.content.SharedPreferences;

/** Where the floating button was left: its position and the screen side it sticks to. */
public class PreferebceManager {
	private static final String PREFS = "float_point";
	private final SharedPreferences sp;

	public PreferebceManager(Context context) {
		sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public float getFloatX() {
		return sp.getFloat("float_x", 0f);
	}

	public void setFloatX(float x) {
		sp.edit().putFloat("float_x", x).apply();
	}

	public float getFloatY() {
		return sp.getFloat("float_y", 0f);
	}

	public void setFloatY(float y) {
		sp.edit().putFloat("float_y", y).apply();
	}

	public boolean isDisplayRight() {
		return sp.getBoolean("display_right", false);
	}

	public void setDisplayRight(boolean right) {
		sp.edit().putBoolean("display_right", right).apply();
	}
}
