package com.ixnezo.utils.wheel;

/** The items a WheelView shows. */
public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);

	/** The length of the longest item, to size the wheel. */
	int getMaximumLength();

	int getType();
}
