package com.ixnezo.view.popmenu;

public interface PopMenuItemClickListener {
	/**
	 * @param text the clicked item's text (PopMenuItem.mItem)
	 */
	public void onItemClick(String text);
}
