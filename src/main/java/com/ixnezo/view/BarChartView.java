/*
 * Draws a grouped bar chart from values handed to its setters. setGroupCount must come before
 * setGroupData, because it allocates the per-group slots that setGroupData fills; a group index
 * outside them is skipped. onDraw scales every bar against the largest value over all groups. Each
 * group gets an equal slice of the width with a fifth of it left empty on each side. Values are
 * written above their bars, titles along the bottom, and a baseline is drawn last.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Grouped bar chart: groups side by side, each with one bar per data series, bar heights scaled
 * to the largest value; each group's title is written under it and each value above its bar.
 */
public class BarChartView extends View {

	private int mGroupCount;
	private int mDataCount;
	private float[][] mGroupData;
	private String[] mGroupTitles;
	private int[] mBarColors;
	private int[][] mGradualColors;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarChartView(Context context) {
		super(context);
	}

	public BarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGroupCount(int count) {
		mGroupCount = count;
		// Replaces all slots with empty ones, so data set before this call is lost; no redraw is
		// requested here.
		mGroupData = new float[count][];
	}

	public void setDataCount(int count) {
		mDataCount = count;
	}

	public void setGroupData(int group, float[] data) {
		if (mGroupData != null && group >= 0 && group < mGroupData.length)
			mGroupData[group] = data;
		invalidate();
	}

	public void setBarColor(int[] colors) {
		mBarColors = colors;
		invalidate();
	}

	/** One row of colours per data series, laid across the bar's width. */
	public void setGradualColor(int[][] colors) {
		mGradualColors = colors;
		invalidate();
	}

	public void setGroupTitle(String[] titles) {
		mGroupTitles = titles;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until both counts are positive, which also keeps the divisions by them
		// below from dividing by zero.
		if (mGroupCount <= 0 || mDataCount <= 0)
			return;
		float max = 0;
		for (float[] g : mGroupData)
			for (int i = 0; g != null && i < g.length; i++)
				max = Math.max(max, g[i]);
		// Text grows with the height but never drops below 12 pixels: a 280-pixel-tall view gives
		// 20.
		float textSize = Math.max(12, getHeight() / 14f);
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// One and a half text sizes are kept above for value labels and below for group titles;
		// bars grow upward from bottom.
		float top = textSize * 1.5f, bottom = getHeight() - textSize * 1.5f;
		float groupWidth = getWidth() / (float) mGroupCount;
		// Bars share 60% of a group's width: 300-pixel groups with 3 series give 60-pixel slots,
		// and each bar fills 90% of its slot (54 pixels).
		float barWidth = groupWidth * 0.6f / mDataCount;
		for (int g = 0; g < mGroupCount; g++) {
			float left = g * groupWidth + groupWidth * 0.2f;
			for (int d = 0; d < mDataCount; d++) {
				float v = mGroupData[g] != null && d < mGroupData[g].length ? mGroupData[g][d] : 0;
				// When no value is above zero, every bar has zero height.
				float h = max > 0 ? (bottom - top) * v / max : 0;
				float x = left + d * barWidth;
				mPaint.setShader(null);
				mPaint.setColor(mBarColors != null && d < mBarColors.length ? mBarColors[d] : Color.GRAY);
				// A gradient row replaces the plain colour and runs across the bar's slot; with
				// null positions its colours are spaced evenly.
				if (mGradualColors != null && d < mGradualColors.length)
					mPaint.setShader(new LinearGradient(x, 0, x + barWidth, 0, mGradualColors[d], null, Shader.TileMode.CLAMP));
				canvas.drawRect(x, bottom - h, x + barWidth * 0.9f, bottom, mPaint);
				// The shader is cleared so the value label uses the plain series colour rather
				// than the gradient.
				mPaint.setShader(null);
				canvas.drawText(String.format("%.1f", v), x + barWidth * 0.45f, bottom - h - textSize * 0.3f, mPaint);
			}
			// This grey stays set after the loop, so the baseline drawn last is grey too.
			mPaint.setColor(Color.GRAY);
			if (mGroupTitles != null && g < mGroupTitles.length && mGroupTitles[g] != null)
				canvas.drawText(mGroupTitles[g], g * groupWidth + groupWidth / 2, getHeight() - textSize * 0.3f, mPaint);
		}
		canvas.drawLine(0, bottom, getWidth(), bottom, mPaint);
	}
}
