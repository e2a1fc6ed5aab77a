/*
 * Lays out a grid from the view size, with a text size of one fourteenth of the height but at
 * least 12, then draws six horizontal lines, the left labels, the optional right percent labels,
 * the time labels spread evenly from left to right, and one path per curve. Each curve's points
 * are spaced evenly across the grid, and its values map 0 to the bottom line and 100 to the top
 * line. Curves take their colours in turn from CURVE_COLORS, and the second curve is drawn only
 * while the right axis is shown.
 */
package com.ixnezo.views.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Temperature and humidity curves over the last hours. Every curve's values lie on a 0..100
 * scale (the callers scale temperature to their left labels); a value of 127 or more is no
 * reading and breaks the curve. The left labels are the temperatures at 20, 40, .. 100; the right
 * axis shows humidity in % when switched on; the time labels spread under the grid.
 */
public class ChartTemperHum extends View {

	/**
	 * A value at or above this is a gap: the pen lifts, and the next real value starts a new
	 * segment.
	 */
	private static final float NO_DATA = 127;
	private static final int[] CURVE_COLORS = {0xFFFF8C1A, 0xFF2A9DF4};

	private float[][] mData = new float[0][];
	private String[] mXMainDesps;
	private String[] mYLeftDesps;
	private boolean mShowYRight = true;
	private String mLanguage;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChartTemperHum(Context context) {
		super(context);
	}

	public ChartTemperHum(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Drops every curve set earlier; setData then fills each index.
	 */
	public void setCurveCount(int count) {
		mData = new float[count][];
	}

	public void setData(int index, float[] data) {
		if (index >= 0 && index < mData.length)
			mData[index] = data;
	}

	public void setXMainDesps(String[] desps) {
		mXMainDesps = desps;
	}

	public void setYLeftDesps(String[] desps) {
		mYLeftDesps = desps;
	}

	public void setIsShowYRight(boolean show) {
		mShowYRight = show;
		invalidate();
	}

	public void setLanguage(String language) {
		mLanguage = language;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float textSize = Math.max(12, getHeight() / 14f);
		mPaint.setTextSize(textSize);
		// Three text sizes of room are kept on the left for the labels, and on the right three
		// when the right axis shows, otherwise one.
		float left = textSize * 3, right = getWidth() - (mShowYRight ? textSize * 3 : textSize);
		float top = textSize, bottom = getHeight() - textSize * 2;
		if (right <= left || bottom <= top)
			return;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.GRAY);
		mPaint.setStrokeWidth(1);
		// Line i sits i fifths of the grid height above the bottom; the bottom line has no labels,
		// so left label k goes on line k+1 and the right labels read 20% to 100%.
		for (int i = 0; i <= 5; i++) {
			float y = bottom - (bottom - top) * i / 5;
			canvas.drawLine(left, y, right, y, mPaint);
			if (i == 0)
				continue;
			mPaint.setTextAlign(Paint.Align.RIGHT);
			if (mYLeftDesps != null && i - 1 < mYLeftDesps.length && mYLeftDesps[i - 1] != null)
				canvas.drawText(mYLeftDesps[i - 1], left - 4, y + textSize / 3, mPaint);
			mPaint.setTextAlign(Paint.Align.LEFT);
			if (mShowYRight)
				canvas.drawText(i * 20 + "%", right + 4, y + textSize / 3, mPaint);
		}
		if (mXMainDesps != null && mXMainDesps.length > 0) {
			mPaint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < mXMainDesps.length; i++) {
				// A single label sits at the left edge; n labels divide the width into n-1 equal
				// gaps.
				float x = mXMainDesps.length == 1 ? left : left + (right - left) * i / (mXMainDesps.length - 1);
				if (mXMainDesps[i] != null)
					canvas.drawText(mXMainDesps[i], x, getHeight() - textSize / 2, mPaint);
			}
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(Math.max(2, textSize / 6));
		for (int c = 0; c < mData.length; c++) {
			if (mData[c] == null || mData[c].length < 2 || (c == 1 && !mShowYRight))
				continue;
			mPaint.setColor(CURVE_COLORS[c % CURVE_COLORS.length]);
			Path path = new Path();
			boolean pen = false;
			for (int i = 0; i < mData[c].length; i++) {
				float v = mData[c][i];
				if (v >= NO_DATA) {
					pen = false;
					continue;
				}
				float x = left + (right - left) * i / (mData[c].length - 1);
				// Values are clamped to 0..100; with bottom 200 and top 20, a value of 50 lands at
				// y = 200 - 180 * 0.5 = 110.
				float y = bottom - (bottom - top) * Math.max(0, Math.min(100, v)) / 100;
				if (pen)
					path.lineTo(x, y);
				else
					path.moveTo(x, y);
				pen = true;
			}
			canvas.drawPath(path, mPaint);
		}
		mPaint.setStyle(Paint.Style.FILL);
	}
}
