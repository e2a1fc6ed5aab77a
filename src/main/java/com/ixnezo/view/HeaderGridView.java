/*
 * Wraps the caller's adapter in HeaderAdapter whenever headers exist, so the grid sees each header
 * as a full row of cells ahead of the items. A header row's first cell holds the header inside
 * FullWidthLayout, which measures to the grid's inner width; its other cells are invisible fillers
 * of the header's height. Positions below headerCells() belong to headers and later ones are
 * shifted down into the wrapped adapter, whose change events are passed on to the grid.
 */
package com.ixnezo.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView whose header views take a whole row each above the items and scroll with them.
 * setScrollEnable(false) keeps the grid from scrolling by touch.
 */
public class HeaderGridView extends GridView {

	private final List<View> mHeaders = new ArrayList<View>();
	/** Set by GridView's own constructor too, so it has no initializer. */
	private int mNumColumns;
	private boolean mScrollEnable = true;
	private ListAdapter mAdapter;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Call before setAdapter. */
	public void addHeaderView(View v) {
		mHeaders.add(v);
		// Rewrapping the stored adapter makes a header added after setAdapter show up as well.
		if (mAdapter != null)
			setAdapter(mAdapter);
	}

	public void setScrollEnable(boolean enable) {
		mScrollEnable = enable;
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		mNumColumns = numColumns;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		// Without headers the adapter goes to the grid as it is; mAdapter always keeps the
		// unwrapped one so it can be wrapped again.
		super.setAdapter(mHeaders.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrolling off, moves are neither taken from children nor handled, so drags don't
		// scroll while taps still reach items.
		if (!mScrollEnable && ev.getActionMasked() == MotionEvent.ACTION_MOVE)
			return false;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mScrollEnable && ev.getActionMasked() == MotionEvent.ACTION_MOVE)
			return true;
		return super.onTouchEvent(ev);
	}

	private int columns() {
		// A count below 1, such as GridView.AUTO_FIT, is treated as one column.
		return Math.max(1, mNumColumns);
	}

	/** Holds a header and measures it to the grid's full width. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Uses the grid's measured width less its padding; before the grid is measured this is
			// 0 and the incoming spec is kept.
			int w = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			if (w > 0)
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Each header fills the first cell of its own row; the other cells of that row are empty
	 * views of the header's height. The items follow.
	 */
	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter mItems;
		private final DataSetObserver mItemsObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};
		private int mObservers;

		HeaderAdapter(ListAdapter items) {
			mItems = items;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
			// The first outside observer attaches the forwarding observer to the wrapped adapter
			// and the last to leave detaches it, so it is registered once however many observers
			// come.
			if (mObservers++ == 0)
				mItems.registerDataSetObserver(mItemsObserver);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			if (--mObservers == 0)
				mItems.unregisterDataSetObserver(mItemsObserver);
		}

		private int headerCells() {
			// Each header takes a full row: 2 headers in 3 columns occupy positions 0 to 5, so
			// item 0 sits at position 6.
			return mHeaders.size() * columns();
		}

		@Override
		public int getCount() {
			return headerCells() + mItems.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : mItems.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : mItems.getItemId(position - headerCells());
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCells() && mItems.isEnabled(position - headerCells());
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header cells are disabled, so not all items are enabled.
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return mItems.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position < headerCells())
				return IGNORE_ITEM_VIEW_TYPE;
			return mItems.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= headerCells())
				return mItems.getView(position - headerCells(), convertView, parent);
			// The row gives the header: with 3 columns, position 4 is header 1 in column 1, so it
			// gets a filler.
			final View header = mHeaders.get(position / columns());
			if (position % columns() == 0) {
				// A header already in a holder returns that holder, because a view can have only
				// one parent.
				if (header.getParent() instanceof FullWidthLayout)
					return (View) header.getParent();
				FullWidthLayout holder = new FullWidthLayout(getContext());
				holder.addView(header);
				return holder;
			}
			// A blank cell as tall as the header, so the row keeps the header's height.
			View blank = new View(getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// Uses the header's last measured height, so the filler matches only after the
					// header has been measured.
					setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
				}
			};
			blank.setVisibility(View.INVISIBLE);
			return blank;
		}
	}
}
