package com.ixnezo.view.popmenu;

/**
 * One row of a PopMenu: an icon and the text that the listener gets.
 */
public class PopMenuItem {
	public int mIconRes;
	public String mItem;

	public PopMenuItem(int iconRes, String item) {
		mIconRes = iconRes;
		mItem = item;
	}
}
