/*
 * Told when a WheelView begins and ends a drag, fling or animated scroll.
 */
package com.ixnezo.utils.wheel;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
