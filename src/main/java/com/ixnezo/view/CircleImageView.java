/*
 * Draws the image clipped to the largest circle centred in the view, then strokes an optional ring
 * over its edge. The clip path is rebuilt on every draw, so size changes need no extra handling.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image cut to a circle, with an optional ring of the border colour around it.
 */
public class CircleImageView extends ImageView {

	private int mBorderColor = 0;
	private int mBorderWidth = 0;
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mClip = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBorderColor(int color) {
		mBorderColor = color;
		invalidate();
	}

	public void setBorderWidth(int width) {
		mBorderWidth = width;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		mClip.reset();
		mClip.addCircle(cx, cy, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		// Restoring before the ring is drawn keeps the clip from cutting the stroke.
		canvas.restore();
		if (mBorderWidth > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			// The radius is inset by half the stroke so the ring stays inside the view: a
			// 100-pixel view with a 6-pixel border strokes at radius 47.
			canvas.drawCircle(cx, cy, r - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
