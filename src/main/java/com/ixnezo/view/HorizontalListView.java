package com.ixnezo.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views that scrolls sideways; it follows the adapter's data changes.
 * getNextX is where the row stands now, scrollTo(x) moves it there.
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout mRow;
	private ListAdapter mAdapter;
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	/** The row is the layout's own LinearLayout child if it has one. */
	private LinearLayout row() {
		if (mRow == null) {
			if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
				mRow = (LinearLayout) getChildAt(0);
			} else {
				mRow = new LinearLayout(getContext());
				addView(mRow);
			}
			mRow.setOrientation(LinearLayout.HORIZONTAL);
		}
		return mRow;
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		fill();
	}

	private void fill() {
		LinearLayout row = row();
		row.removeAllViews();
		if (mAdapter == null)
			return;
		for (int i = 0; i < mAdapter.getCount(); i++)
			row.addView(mAdapter.getView(i, null, row));
	}

	public int getNextX() {
		return getScrollX();
	}

	public void scrollTo(int x) {
		scrollTo(x, 0);
	}
}
