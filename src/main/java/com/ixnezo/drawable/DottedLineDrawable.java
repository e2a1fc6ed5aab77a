/*
 * Paints a cell background: first a pressed-colour fill, then lines on the enabled edges, 1 pixel
 * wide unless changed, and dashed 3dp on and 3dp off by default. It follows the pressed state
 * through onStateChange, so the fill tracks touches only while it is the view's background. The
 * class's own setters call invalidateSelf, so the next draw shows their change.
 */
package com.ixnezo.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The background of a grid cell: lines along the chosen edges (dotted or solid) and, when
 * enabled, a fill of the pressed colour while the view is pressed.
 */
public class DottedLineDrawable extends Drawable {

	private final float mDensity;
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPressPaint = new Paint();
	private boolean mPressEnable = false;
	private boolean mPressed = false;
	private boolean mLeft, mTop, mRight, mBottom;

	public DottedLineDrawable(Context context) {
		// The density turns the dash length into pixels, so it has to be read before
		// setDottedLineEnable runs below.
		mDensity = context.getResources().getDisplayMetrics().density;
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(1);
		setDottedLineEnable(true);
	}

	public void setDottedLineEnable(boolean dotted) {
		// The dash and the gap are 3dp each; at density 2 that is 6px on and 6px off. Passing
		// false gives solid lines.
		mLinePaint.setPathEffect(dotted ? new DashPathEffect(new float[] { 3 * mDensity, 3 * mDensity }, 0) : null);
		invalidateSelf();
	}

	public void setStatePressed(boolean enable, int pressedColor) {
		mPressEnable = enable;
		mPressPaint.setColor(pressedColor);
		invalidateSelf();
	}

	public void setDrawDottedLine(boolean left, boolean top, boolean right, boolean bottom) {
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
		invalidateSelf();
	}

	public void setStrokeWidth(int width) {
		mLinePaint.setStrokeWidth(width);
		invalidateSelf();
	}

	public void setLineColor(int color) {
		mLinePaint.setColor(color);
		invalidateSelf();
	}

	/** Makes this the view's background. */
	public void setTargetViewDrawable(View view) {
		view.setBackgroundDrawable(this);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// The fill is drawn first, so the lines stay visible on top of it.
		if (mPressEnable && mPressed)
			canvas.drawRect(b, mPressPaint);
		// Each line is inset by half the stroke width so that the whole stroke stays inside the
		// bounds. With width 4, the left line runs at left + 2.
		float half = mLinePaint.getStrokeWidth() / 2;
		if (mLeft)
			canvas.drawLine(b.left + half, b.top, b.left + half, b.bottom, mLinePaint);
		if (mTop)
			canvas.drawLine(b.left, b.top + half, b.right, b.top + half, mLinePaint);
		if (mRight)
			canvas.drawLine(b.right - half, b.top, b.right - half, b.bottom, mLinePaint);
		if (mBottom)
			canvas.drawLine(b.left, b.bottom - half, b.right, b.bottom - half, mLinePaint);
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		// Only state_pressed matters. Returning false when it hasn't changed avoids a redraw on
		// other state changes.
		boolean pressed = false;
		for (int s : state)
			if (s == android.R.attr.state_pressed)
				pressed = true;
		if (pressed == mPressed)
			return false;
		mPressed = pressed;
		invalidateSelf();
		return true;
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and the colour filter reach only the line paint, not the pressed fill.
		mLinePaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mLinePaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
