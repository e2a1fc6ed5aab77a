package com.ixnezo.view.popmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixnezo.utils.screen.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A small menu that drops down below the view it is shown at. A click on an item closes the menu
 * and hands the item's text to the listener.
 */
public class PopMenu {

	private Context mContext;
	private List<PopMenuItem> mItems = new ArrayList<PopMenuItem>();
	private PopMenuItemClickListener mListener;
	private PopupWindow mPopupWindow;

	public PopMenu(Context context) {
		mContext = context;
	}

	public void addItem(PopMenuItem item) {
		mItems.add(item);
	}

	public void setOnItemClickListener(PopMenuItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		if (mPopupWindow == null) {
			ListView listView = new ListView(mContext);
			listView.setDivider(null);
			listView.setAdapter(new PopMenuItemAdapter(mContext, mItems, new PopMenuItemClickListener() {
				@Override
				public void onItemClick(String text) {
					mPopupWindow.dismiss();
					if (mListener != null)
						mListener.onItemClick(text);
				}
			}));
			mPopupWindow = new PopupWindow(listView, ScreenUtil.dp2px(mContext, 160),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
			mPopupWindow.setOutsideTouchable(true);
		}
		mPopupWindow.showAsDropDown(anchor);
	}
}
