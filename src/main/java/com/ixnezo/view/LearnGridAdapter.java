package com.ixnezo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnezo.clib.RcUserKeyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a remote's learned keys in a grid: a button per key with its name and, on the last
 * page, an add button (key id 0xff). Cells are sized from the view size and the column count.
 */
public class LearnGridAdapter extends BaseAdapter {

	public interface ClickGridListener {
		void onClickGrid(byte keyId);

		void onLongClickGrid(byte keyId);
	}

	private static final byte ADD_KEY_ID = (byte) 0xff;
	/** A key button is this much as high as it is wide. */
	private static final float CELL_HEIGHT_RATE = 0.6f;

	private int mWidth, mHeight;
	private int mColum = 1;
	private int mCellWidth, mCellHeight;
	private int mGridRow = 1;
	private Context mContext;
	private List<RcUserKeyInfo> mKeys = new ArrayList<RcUserKeyInfo>();
	private boolean mWithAdd = false;
	private ClickGridListener mListener;

	public void setViewSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public void setColum(int colum) {
		mColum = Math.max(1, colum);
	}

	/** Works out the cell size and how many rows fit; call after setViewSize and setColum. */
	public void finishLayout(Context context) {
		mContext = context;
		mCellWidth = mWidth / mColum;
		mCellHeight = Math.max(1, (int) (mCellWidth * CELL_HEIGHT_RATE));
		mGridRow = Math.max(1, mHeight / mCellHeight);
	}

	public int getGridRow() {
		return mGridRow;
	}

	/** @param withAdd whether the page ends with the add button */
	public void setKeyData(List<RcUserKeyInfo> keys, boolean withAdd) {
		mKeys = keys != null ? keys : new ArrayList<RcUserKeyInfo>();
		mWithAdd = withAdd;
		notifyDataSetChanged();
	}

	public void setClickListener(ClickGridListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mKeys.size() + (mWithAdd ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < mKeys.size() ? mKeys.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext != null ? mContext : parent.getContext());
		tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mCellHeight));
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.DKGRAY);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setStroke(2, Color.LTGRAY);
		bg.setCornerRadius(mCellHeight / 6f);
		tv.setBackgroundDrawable(bg);
		final byte keyId;
		if (position < mKeys.size()) {
			RcUserKeyInfo key = mKeys.get(position);
			keyId = key.key_id;
			tv.setText(key.name);
		} else {
			keyId = ADD_KEY_ID;
			tv.setText("+");
		}
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onClickGrid(keyId);
			}
		});
		tv.setOnLongClickListener(keyId == ADD_KEY_ID ? null : new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mListener != null)
					mListener.onLongClickGrid(keyId);
				return true;
			}
		});
		return tv;
	}
}
