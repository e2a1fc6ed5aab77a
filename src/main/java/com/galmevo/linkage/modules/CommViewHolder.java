/*
 * Base class for list-row holders: a subclass binds a data object through setViewHolder and fills
 * in the shared arrow, title, bottom divider and root views that the helpers below work on.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 公共ViewHolder, holder的父类模式
 * 
 */
public abstract class CommViewHolder {
	public ImageView imvDown;		// 【向下】箭头图像
	public TextView txvTitle;		// 标题文本
	public View viewBottom;		    // 项目底部分割线
	public View itemRoot;

	/**
	 * Subclasses bind obj into their views; it can be null when the adapter finds no item at that
	 * position.
	 */
	protected abstract void setViewHolder(Object obj, Context mContext, int groupPosition, int childPosition,
			int is_hide_edit);

	/**
	 * A null string clears the title instead of being passed to setText.
	 */
	protected void setCommHolderTitle(String contenString) {
		if (null == contenString) {
			txvTitle.setText("");
		} else {
			txvTitle.setText(contenString);
		}
	}
	
	/**
	 * 0 shows the arrow; any other value hides it.
	 */
	protected void setImvIsShow(int isShow) {
		if(0 == isShow)
		{
			imvDown.setVisibility(View.VISIBLE);
		}
		else
		{
			imvDown.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing for a holder that has no bottom divider.
	 */
	public void setBottomIsShow(boolean isShow){
		if(null == viewBottom) {
			return;
		}
		
		if(isShow)
		{
			viewBottom.setVisibility(View.VISIBLE);
		}
		else
		{
			viewBottom.setVisibility(View.GONE);
		}
	}
}
