package com.galmevo.deviceslist.data;

/**
 * One action shown when a row of the device list is swiped: its icon, background (a drawable
 * resource), text colour resource and text.
 */
public class SlipItemData {
	public int mImgId;
	public int mBgColor;
	public int mTxtColor;
	public String mDesc;
}
