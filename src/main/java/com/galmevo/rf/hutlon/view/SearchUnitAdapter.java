/*
 * Single-choice adapter over strings: each row is a CheckedTextView in the platform single-choice
 * layout, and only the row at mSelected is checked. setData replaces the list and clears the
 * choice; changeSelected marks one row; both refresh the list.
 */
package com.galmevo.rf.hutlon.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of names: the chosen row is shown checked.
 */
public class SearchUnitAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mData = new ArrayList<String>();
	/**
	 * -1 checks no row, since positions start at 0.
	 */
	private int mSelected = -1;

	public SearchUnitAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<String> data) {
		mData = data == null ? new ArrayList<String>() : data;
		// The old position may point at another item in the new list, so the choice is cleared.
		mSelected = -1;
		notifyDataSetChanged();
	}

	public void changeSelected(int position) {
		// No range check: a position outside the list leaves every row unchecked.
		mSelected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		CheckedTextView text = (CheckedTextView) convertView.findViewById(android.R.id.text1);
		text.setText(mData.get(position));
		// A recycled row may still carry its old check, so the state is set both ways on every
		// row.
		text.setChecked(position == mSelected);
		return convertView;
	}
}
