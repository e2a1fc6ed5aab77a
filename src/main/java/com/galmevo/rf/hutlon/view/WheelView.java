package com.galmevo.rf.hutlon.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * Wheel of text items showing offset items above and below the chosen one; the item left in the
 * middle after a drag is reported with its index.
 */
public class WheelView extends PickerView {
	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private OnWheelViewListener mWheelListener;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOffset(int offset) {
		mVisibleAround = Math.max(0, offset);
		invalidate();
	}

	public void setItems(List<String> items) {
		mData = items == null ? new java.util.ArrayList<String>() : items;
		setSelectedIndex(mSelected);
	}

	public void setSeletion(int index) {
		setSelectedIndex(index);
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		mWheelListener = listener;
	}

	@Override
	protected void onItemSelected(int index, String item) {
		if (mWheelListener != null) {
			mWheelListener.onSelected(index, item);
		}
	}
}
