package com.ixnezo.view;

/**
 * One entry of a page's side menu: its icon and its title. The menu's listener gets the title.
 */
public class MoreMenuData {
	public int ResID;
	public String Title;

	public MoreMenuData(int resId, String title) {
		ResID = resId;
		Title = title;
	}
}
