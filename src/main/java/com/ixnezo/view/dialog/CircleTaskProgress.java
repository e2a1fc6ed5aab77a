/*
 * Draws a full grey ring and, over it, a white arc that runs clockwise from the top and sweeps the
 * progress share of 360 degrees. The view keeps the size given at construction, whatever space the
 * parent offers.
 */
package com.ixnezo.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A ring of a fixed size whose white arc shows the progress (0 to 100) of a task.
 */
public class CircleTaskProgress extends View {

	private int mWidth, mHeight;
	private int mProgress = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	public CircleTaskProgress(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int progress) {
		// Clamped to 0..100, so 150 draws a full white ring and -5 an empty one.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the shorter side, and the oval is inset by half the stroke so
		// the whole ring stays inside the view; a 100x100 view gets a 10 px stroke on an oval from
		// 5 to 95.
		float stroke = Math.min(mWidth, mHeight) / 10f;
		mPaint.setStrokeWidth(stroke);
		mOval.set(stroke / 2, stroke / 2, mWidth - stroke / 2, mHeight - stroke / 2);
		mPaint.setColor(Color.GRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
	}
}
