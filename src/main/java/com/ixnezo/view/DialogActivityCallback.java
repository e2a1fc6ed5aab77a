package com.ixnezo.view;

/**
 * Gets the value that a dialog leaves when it closes (WheelSlideDialog: the chosen number).
 */
public interface DialogActivityCallback {
	public void setDialogRet(String ret);
}
