/*
 * Keeps progress as an integer 0..100 and maps it to a thumb centre moving over the width left
 * after one thumb radius at each end; progressAt maps touch positions back the same way. Down and
 * move update progress and call the change listener only when the value differs, while up or
 * cancel set the final value and always call the finish listener. The thumb radius leaves room for
 * the shadow's vertical offset or the stroke width, whichever is larger.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal seek bar for 0..100: a rounded track filled up to the progress and a round thumb
 * that shows the progress in percent. The change listener follows the finger; the finish listener
 * gets the value when the finger leaves.
 */
public class HorizontalProgressTextSeekbar extends View {

	public interface CustomHSeekBarProgressListener {
		void seekBarProgressListener(int position);
	}

	private static final int MAX = 100;

	private int mProgress = 0;
	private int mThumbStrokeWidth = 0;
	private int mThumbStrokeColor = 0;
	private int mProgressColor = Color.BLUE;
	private int mThumbTextColor = Color.BLUE;
	private int mShadowX = 0, mShadowY = 0;
	private CustomHSeekBarProgressListener mChangedListener;
	private CustomHSeekBarProgressListener mFinishListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public HorizontalProgressTextSeekbar(Context context) {
		super(context);
	}

	public HorizontalProgressTextSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setThumbStroke(int width, int color) {
		mThumbStrokeWidth = width;
		mThumbStrokeColor = color;
		invalidate();
	}

	/**
	 * @param progressColor the filled part of the track
	 * @param textColor the percent text in the thumb
	 */
	public void setBackgroudShape(int progressColor, int textColor) {
		mProgressColor = progressColor;
		mThumbTextColor = textColor;
		invalidate();
	}

	public void setShadowX(int x) {
		mShadowX = x;
		invalidate();
	}

	public void setShadowY(int y) {
		mShadowY = y;
		invalidate();
	}

	public void setProgressChangedListener(CustomHSeekBarProgressListener listener) {
		mChangedListener = listener;
	}

	public void setProgressChangeFinishListener(CustomHSeekBarProgressListener listener) {
		mFinishListener = listener;
	}

	public void setProgress(int progress) {
		// Clamped to 0..100, so 150 stores 100; this setter calls no listener.
		mProgress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	private float thumbRadius() {
		// A 40-pixel-tall view with shadowY 3 and stroke 2 gives a radius of 20 - 3 = 17.
		return getHeight() / 2f - Math.max(Math.abs(mShadowY), mThumbStrokeWidth);
	}

	private int progressAt(float x) {
		float r = thumbRadius();
		float span = getWidth() - 2 * r;
		// A view too narrow for the thumb leaves the progress as it is.
		if (span <= 0)
			return mProgress;
		// Width 234 with radius 17 gives a span of 200; a touch at x 117 maps to (117 - 17) / 200
		// = 0.5, that is 50. Touches past either end clamp to 0 or 100.
		return Math.round(Math.max(0, Math.min(1, (x - r) / span)) * MAX);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The parent is asked not to take over the drag, so the thumb keeps following the
			// finger.
			getParent().requestDisallowInterceptTouchEvent(true);
			// falls through: the thumb jumps to the finger
		case MotionEvent.ACTION_MOVE:
			int p = progressAt(event.getX());
			if (p != mProgress) {
				setProgress(p);
				if (mChangedListener != null)
					mChangedListener.seekBarProgressListener(mProgress);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The finish listener runs even if the value didn't change, as on a press and release
			// in place.
			setProgress(progressAt(event.getX()));
			if (mFinishListener != null)
				mFinishListener.seekBarProgressListener(mProgress);
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = thumbRadius();
		if (r <= 0)
			return;
		float cy = getHeight() / 2f;
		// The track is half the radius thick, with fully rounded ends.
		float track = r / 2;
		// The inverse of progressAt: radius 17, width 234 and progress 50 put the thumb centre at
		// 117.
		float cx = r + (getWidth() - 2 * r) * mProgress / MAX;
		mPaint.setStyle(Paint.Style.FILL);
		// A translucent full track goes under the coloured part, which runs up to the thumb
		// centre.
		mPaint.setColor(0x33000000);
		mRect.set(r, cy - track / 2, getWidth() - r, cy + track / 2);
		canvas.drawRoundRect(mRect, track / 2, track / 2, mPaint);
		mPaint.setColor(mProgressColor);
		mRect.set(r, cy - track / 2, cx, cy + track / 2);
		canvas.drawRoundRect(mRect, track / 2, track / 2, mPaint);
		// The shadow is the thumb circle shifted by the shadow offsets, drawn before the white
		// thumb so only its shifted edge shows.
		mPaint.setColor(0x22000000);
		canvas.drawCircle(cx + mShadowX, cy + mShadowY, r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, r, mPaint);
		if (mThumbStrokeWidth > 0) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mThumbStrokeWidth);
			mPaint.setColor(mThumbStrokeColor);
			canvas.drawCircle(cx, cy, r, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
		}
		mPaint.setColor(mThumbTextColor);
		mPaint.setTextSize(r * 0.7f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Ascent is negative, so subtracting half of descent plus ascent drops the baseline to
		// centre the text vertically.
		canvas.drawText(mProgress + "%", cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
