/*
 * Draws a vertical bar whose filled part rises from the bottom in proportion to mProgress over
 * mMaxProgress, and turns touches into progress. A touch converts the finger's height to a value,
 * stores it through setProgress and reports it with fromUser true. setProgress called from code
 * only redraws and reports nothing. A paused or disabled bar draws its fill faded, but only a
 * disabled bar refuses touches.
 */
package com.galmevo.rf.light;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical bar filled from the bottom up to progress (0 to maxProgress); the user drags it. A
 * paused bar is drawn greyed.
 */
public class RFLightVerticalProgressBar extends View {
	public interface OnProgressChangeListener {
		void progressChangeListener(int percent, boolean fromUser);
	}

	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mMaxProgress = 100;
	private int mProgress;
	private boolean mPaused;
	private OnProgressChangeListener mListener;

	public RFLightVerticalProgressBar(Context context) {
		this(context, null);
	}

	public RFLightVerticalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTrackPaint.setColor(0x33FFFFFF);
		mFillPaint.setColor(0xFFFFFFFF);
	}

	public void setProgressChangeListener(OnProgressChangeListener listener) {
		mListener = listener;
	}

	public void setMaxProgress(int max) {
		// At least 1, so the drawing and touch maths never divide by zero; the current progress is
		// cut down to the new max.
		mMaxProgress = Math.max(1, max);
		mProgress = Math.min(mProgress, mMaxProgress);
		invalidate();
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(mMaxProgress, progress));
		invalidate();
	}

	public boolean getPausedStatus() {
		return mPaused;
	}

	public void setPausedStatus(boolean paused) {
		mPaused = paused;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the width as corner radius rounds both ends fully.
		float radius = getWidth() / 2f;
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, mTrackPaint);
		// With height 200 and progress 25 of 100, the fill starts at y 150.
		float top = getHeight() * (1 - (float) mProgress / mMaxProgress);
		mFillPaint.setAlpha(mPaused || !isEnabled() ? 0x66 : 0xFF);
		canvas.drawRoundRect(new RectF(0, top, getWidth(), getHeight()), radius, radius, mFillPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getHeight() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// The finger's y is clamped to the view, then flipped so the bottom is 0 and the
				// top 1; with height 200 and y 50, rate is 0.75 and progress 75 of 100.
				float rate = 1 - Math.max(0, Math.min(getHeight(), event.getY())) / getHeight();
				int progress = Math.round(rate * mMaxProgress);
				// Moves that land on the same value aren't reported, but a lift always is, so
				// listeners get a final value.
				if (progress != mProgress || event.getActionMasked() == MotionEvent.ACTION_UP) {
					setProgress(progress);
					if (mListener != null) {
						mListener.progressChangeListener(mProgress, true);
					}
				}
				return true;
			default:
				// Other actions are consumed as well, so the gesture stays with this view.
				return true;
		}
	}
}
