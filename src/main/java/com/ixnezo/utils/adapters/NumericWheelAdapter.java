package com.ixnezo.utils.adapters;

import android.content.Context;

/** Numbers from min to max for the widget WheelView, drawn at the adapter's text size. */
public class NumericWheelAdapter extends com.ixnezo.utils.wheel.NumericWheelAdapter {
	private int textSize;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(minValue, maxValue);
	}

	/** Text size in pixels (0: the wheel's own). */
	public void setTextSize(int size) {
		textSize = size;
	}

	public int getTextSize() {
		return textSize;
	}
}
