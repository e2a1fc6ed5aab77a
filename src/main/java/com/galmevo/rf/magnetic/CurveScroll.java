/*
 * Draws a sideways-scrolling strip of history points. The scroll view holds one PointsView, whose
 * width is the record count times 72 dp. It draws a line through the middle and, for each record,
 * a coloured dot with its time above and its action below. An adapter keeps the list of strips
 * attached to it, so notifyDataSetChanged lays out and redraws every one of them. refresh moves
 * itself onto the main thread when called from another thread.
 */
package com.galmevo.rf.magnetic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * History strip that scrolls sideways: one point per record on a line, coloured by the record,
 * with its time above and its action below. The records come from a CurveScrollDataAdapter.
 */
public class CurveScroll extends HorizontalScrollView {

	/** One point of the strip. */
	public static class CurveScrollData {
		public String mAction;
		public String mTime;
		public int mPointColor = Color.WHITE;
	}

	/** The records shown; notifyDataSetChanged redraws every strip showing them. */
	public static abstract class CurveScrollDataAdapter {
		/**
		 * Strips using this adapter; setCurveScrollAdapter adds and removes entries, so a strip
		 * moved to another adapter stops getting this one's notifications.
		 */
		private final List<CurveScroll> mViews = new ArrayList<CurveScroll>();

		public abstract int getCount();

		public abstract CurveScrollData getItemData(int position);

		public void notifyDataSetChanged() {
			for (CurveScroll view : mViews) {
				view.refresh();
			}
		}
	}

	private CurveScrollDataAdapter mAdapter;
	private final PointsView mPoints;

	public CurveScroll(Context context) {
		this(context, null);
	}

	public CurveScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mPoints = new PointsView(context);
		// Wrap-content width lets the child grow wider than the scroll view, which is what makes
		// the strip scroll.
		addView(mPoints, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setCurveScrollAdapter(CurveScrollDataAdapter adapter) {
		if (mAdapter != null) {
			// Detaches from the old adapter so its notifications no longer reach this strip.
			mAdapter.mViews.remove(this);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.mViews.add(this);
		}
		refresh();
	}

	private void refresh() {
		// Layout and draw calls belong on the main thread, so a call from another thread, such as
		// notifyDataSetChanged on a worker, is posted there and rerun.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
			return;
		}
		// requestLayout is needed because the width depends on the count; invalidate alone would
		// keep the old width.
		mPoints.requestLayout();
		mPoints.invalidate();
	}

	private class PointsView extends View {
		private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final float mDensity;

		PointsView(Context context) {
			super(context);
			mDensity = getResources().getDisplayMetrics().density;
			mLinePaint.setColor(0x66FFFFFF);
			mLinePaint.setStrokeWidth(mDensity);
			mTextPaint.setColor(Color.WHITE);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setTextSize(11 * mDensity);
		}

		private int count() {
			return mAdapter == null ? 0 : mAdapter.getCount();
		}

		private float itemWidth() {
			return 72 * mDensity;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// 10 records at density 2 give 10 * 144 = 1440 px; an empty adapter falls back to the
			// suggested minimum width.
			int width = (int) (count() * itemWidth());
			setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()),
					getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int count = count();
			if (count == 0) {
				return;
			}
			float cy = getHeight() / 2f;
			float w = itemWidth();
			canvas.drawLine(0, cy, count * w, cy, mLinePaint);
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			for (int i = 0; i < count; i++) {
				CurveScrollData data = mAdapter.getItemData(i);
				// A null item leaves its slot empty, so the others keep their positions.
				if (data == null) {
					continue;
				}
				// Each point sits in the middle of its slot: with 144 px slots, slot 2 is at x
				// 360.
				float cx = i * w + w / 2;
				mPointPaint.setColor(data.mPointColor);
				canvas.drawCircle(cx, cy, 4 * mDensity, mPointPaint);
				if (data.mTime != null) {
					// Subtracting descent puts the bottom of the text 10 dp above the line.
					canvas.drawText(data.mTime, cx, cy - 10 * mDensity - fm.descent, mTextPaint);
				}
				if (data.mAction != null) {
					// Ascent is negative, so subtracting it puts the top of the text 10 dp below
					// the line.
					canvas.drawText(data.mAction, cx, cy + 10 * mDensity - fm.ascent, mTextPaint);
				}
			}
		}
	}
}
