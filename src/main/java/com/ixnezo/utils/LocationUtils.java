package com.ixnezo.utils;

import android.view.View;
import android.view.ViewGroup;

/** Measures views and places them by their margins. */
public class LocationUtils {
	private static void measure(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}

	public static int getWidth(View view) {
		measure(view);
		return view.getMeasuredWidth();
	}

	public static int getHeight(View view) {
		measure(view);
		return view.getMeasuredHeight();
	}

	/** Puts the view's top left corner at (x, y) of its parent through its margins. */
	public static void setLayout(View view, int x, int y) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
			mlp.setMargins(x, y, mlp.rightMargin, mlp.bottomMargin);
			view.setLayoutParams(mlp);
		}
	}
}
