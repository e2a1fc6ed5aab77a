/*
 * Sums the non-negative values among the first mCount entries, sizes a square pie from the view's
 * height and half its width, and draws the slices clockwise from the top, each sweeping its share
 * of 360 degrees. A legend of coloured squares, each followed by a title and a value, is stacked
 * to the right of the pie and centred vertically. Colours missing from the array fall back to
 * grey.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pie chart: one slice per value, each in its colour, sized by its share of the sum. The titles
 * are written in a legend beside the pie with the values. All zero draws a grey ring.
 */
public class PieChartView extends View {

	private int mCount;
	private float[] mData;
	private String[] mTitles;
	private int[] mColors;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	public PieChartView(Context context) {
		super(context);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDataCount(int count) {
		mCount = count;
	}

	public void setDataTitle(String[] titles) {
		mTitles = titles;
		invalidate();
	}

	public void setColor(int[] colors) {
		mColors = colors;
		invalidate();
	}

	public void setData(float[] data) {
		mData = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only entries that exist in both mCount and the data are drawn, and negative values count
		// as zero, so {3, -1, 1} gives sweeps of 270, 0 and 90 degrees.
		int n = mData == null ? 0 : Math.min(mCount, mData.length);
		float sum = 0;
		for (int i = 0; i < n; i++)
			sum += Math.max(0, mData[i]);
		// The pie takes at most the left half of the width, with a 2-pixel margin on each side;
		// for a 400x150 view, d = min(200, 150) - 4 = 146.
		float d = Math.min(getWidth() / 2f, getHeight()) - 4;
		if (d <= 0)
			return;
		mOval.set(2, (getHeight() - d) / 2, 2 + d, (getHeight() + d) / 2);
		mPaint.setStyle(Paint.Style.FILL);
		if (sum <= 0) {
			mPaint.setColor(Color.LTGRAY);
			canvas.drawArc(mOval, 0, 360, true, mPaint);
		} else {
			float start = -90;
			for (int i = 0; i < n; i++) {
				float sweep = 360f * Math.max(0, mData[i]) / sum;
				mPaint.setColor(color(i));
				canvas.drawArc(mOval, start, sweep, true, mPaint);
				start += sweep;
			}
		}
		float textSize = Math.max(12, d / 8);
		mPaint.setTextSize(textSize);
		for (int i = 0; i < mCount; i++) {
			// Rows are 1.6 text heights apart and centred on the view's middle: with 3 rows and
			// textSize 20, the baselines sit 32 px above the centre, on it, and 32 px below it.
			float y = getHeight() / 2f + (i - (mCount - 1) / 2f) * textSize * 1.6f;
			mPaint.setColor(color(i));
			canvas.drawRect(d + 12, y - textSize * 0.8f, d + 12 + textSize, y, mPaint);
			String title = mTitles != null && i < mTitles.length ? mTitles[i] : "";
			String value = mData != null && i < mData.length ? String.valueOf(mData[i]) : "0";
			canvas.drawText(title + " " + value, d + 20 + textSize, y, mPaint);
		}
	}

	private int color(int i) {
		return mColors != null && i < mColors.length ? mColors[i] : Color.GRAY;
	}
}
