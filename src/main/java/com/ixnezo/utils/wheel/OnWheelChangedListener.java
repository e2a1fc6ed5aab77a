/*
 * Called by WheelView with the previous and the new current item index.
 */
package com.ixnezo.utils.wheel;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
