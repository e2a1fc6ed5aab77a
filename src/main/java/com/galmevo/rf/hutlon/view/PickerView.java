/*
 * Wheel picker: items around mSelected are drawn offset from the centre by mMove, with size and
 * alpha falling away from the centre. Dragging adds finger movement to mMove; when it passes half
 * an item height, mSelected steps one item and mMove is taken back by an item height, so the
 * motion stays continuous. Release sets mMove to zero and reports the centred item through
 * onItemSelected, which subclasses can override. setData picks the first item by matching its
 * number.
 */
package com.galmevo.rf.hutlon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker of text items: the chosen item sits in the middle, bigger, with the label
 * beside it; dragging moves through the items and the one left in the middle is reported on
 * release.
 */
public class PickerView extends View {
	public interface onSelectListener {
		void onSelect(String text);
	}

	private static final float MAX_TEXT_DP = 22;
	private static final float MIN_TEXT_DP = 13;

	protected List<String> mData = new ArrayList<String>();
	protected int mSelected;
	/**
	 * Items drawn on each side of the centre; the height is split into 2 * 2 + 1 = 5 rows.
	 */
	protected int mVisibleAround = 2;
	private String mLabel;
	private onSelectListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mMove;
	private float mLastY;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.DKGRAY);
	}

	/**
	 * selected is the value to show first: the item whose text is that number, else the item at
	 * that index.
	 */
	public void setData(List<String> data, int selected) {
		mData = data == null ? new ArrayList<String>() : data;
		// First an exact text match, then a numeric one, then the number as an index: for
		// ["00","05","10"], 5 matches "05" at index 1, while 7 matches nothing and is clamped to
		// index 2.
		int index = mData.indexOf(String.valueOf(selected));
		if (index < 0) {
			for (int i = 0; i < mData.size() && index < 0; i++) {
				try {
					if (Integer.parseInt(mData.get(i).trim()) == selected) {
						index = i;
					}
				} catch (NumberFormatException e) {
					// not a number
				}
			}
		}
		setSelectedIndex(index >= 0 ? index : selected);
	}

	protected void setSelectedIndex(int index) {
		// With an empty list min gives -1 and max lifts it to 0; onDraw and the release step check
		// for empty before using it.
		mSelected = Math.max(0, Math.min(index, mData.size() - 1));
		mMove = 0;
		invalidate();
	}

	public void setLabel(String label) {
		mLabel = label;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mListener = listener;
	}

	private float dp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	protected float itemHeight() {
		// Before layout there is no height, so 40dp is used; a 300-pixel view gives 60-pixel rows.
		return getHeight() > 0 ? getHeight() / (2f * mVisibleAround + 1) : dp(40);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mData.isEmpty()) {
			return;
		}
		float itemH = itemHeight();
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// One extra item on each side is drawn so items sliding in during a drag appear.
		for (int i = -mVisibleAround - 1; i <= mVisibleAround + 1; i++) {
			int index = mSelected + i;
			if (index < 0 || index >= mData.size()) {
				continue;
			}
			float y = cy + i * itemH + mMove;
			// Rate is 1 at the centre and 0 at three rows away: with rows of 60, an item 60 off
			// gets 0.667, so about 19dp and alpha 196.
			float rate = Math.max(0, 1 - Math.abs(y - cy) / (itemH * (mVisibleAround + 1)));
			mPaint.setTextSize(dp(MIN_TEXT_DP + (MAX_TEXT_DP - MIN_TEXT_DP) * rate));
			mPaint.setAlpha((int) (80 + 175 * rate));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Shifting by half of ascent plus descent centres the glyphs on y.
			float baseline = y - (fm.ascent + fm.descent) / 2;
			canvas.drawText(mData.get(index), cx, baseline, mPaint);
			if (i == 0 && mLabel != null) {
				// Measured at the centre item's size before the size changes; the label starts 6dp
				// after the text, then alignment is restored for the next items.
				float textW = mPaint.measureText(mData.get(index));
				mPaint.setTextSize(dp(MIN_TEXT_DP));
				mPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(mLabel, cx + textW / 2 + dp(6), baseline, mPaint);
				mPaint.setTextAlign(Paint.Align.CENTER);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				mMove += event.getY() - mLastY;
				mLastY = event.getY();
				float itemH = itemHeight();
				// Loops allow several steps in one move: with rows of 60, mMove 100 goes to 40 and
				// then -20, two items back. At the first or last item the loop stops and mMove
				// keeps growing until release.
				while (mMove > itemH / 2 && mSelected > 0) {
					mSelected--;
					mMove -= itemH;
				}
				while (mMove < -itemH / 2 && mSelected < mData.size() - 1) {
					mSelected++;
					mMove += itemH;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Release drops any leftover offset and reports the centred item even when it
				// didn't change.
				mMove = 0;
				invalidate();
				if (!mData.isEmpty()) {
					onItemSelected(mSelected, mData.get(mSelected));
				}
				break;
			default:
				break;
		}
		return true;
	}

	protected void onItemSelected(int index, String item) {
		if (mListener != null) {
			mListener.onSelect(item);
		}
	}
}
