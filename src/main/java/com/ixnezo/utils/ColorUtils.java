/*
 * Process-wide singleton that resolves colour resource ids through the application context and
 * applies them as text or background colours.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/** Sets colours from colour resources. */
public class ColorUtils {
	private static ColorUtils instance;
	private final Context context;

	private ColorUtils(Context context) {
		// Falls back to the given context when it has no application context.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized ColorUtils getInstance(Context context) {
		if (instance == null) {
			instance = new ColorUtils(context);
		}
		return instance;
	}

	public void SetTextColor(TextView view, int colorRes) {
		view.setTextColor(context.getResources().getColor(colorRes));
	}

	public void SetBackgroundColor(View view, int colorRes) {
		view.setBackgroundColor(context.getResources().getColor(colorRes));
	}
}
