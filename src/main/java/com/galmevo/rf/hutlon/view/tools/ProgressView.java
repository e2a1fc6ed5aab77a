/*
 * Draws a round progress indicator in two phases. While spinning, onDraw paints a quarter arc that
 * moves 10 degrees per frame and schedules its own next frame every 30 ms. Once setProgress or
 * stopSpinning clears the spin flag, it paints an arc of mProgress degrees from the top with mText
 * centred inside. setText and setProgress only change fields and post an invalidate, so they work
 * from any thread; stopSpinning calls invalidate directly, so it belongs on the UI thread.
 */
package com.galmevo.rf.hutlon.view.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress: a turning arc while waiting, then an arc of the progress (0 to 360 degrees)
 * with the text in the middle.
 */
public class ProgressView extends View {
	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mProgress;
	private String mText = "";
	/**
	 * Starts true, so a new view spins until setProgress or stopSpinning is called.
	 */
	private boolean mSpinning = true;
	/**
	 * Start angle of the spinning arc in degrees; only onDraw advances it.
	 */
	private int mSpinAngle;

	public ProgressView(Context context) {
		this(context, null);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRimPaint.setStyle(Paint.Style.STROKE);
		// Scaled by density so the ring is 4 dp thick on every screen.
		mRimPaint.setStrokeWidth(4 * density);
		mRimPaint.setColor(0x33FFFFFF);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(4 * density);
		mBarPaint.setColor(0xFF1E88E5);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(14 * density);
	}

	/** May be called from any thread. */
	public void setText(String text) {
		mText = text == null ? "" : text;
		postInvalidate();
	}

	/**
	 * progress is the arc in degrees, 0 to 360; it ends the waiting spin. May be called from any
	 * thread.
	 */
	public void setProgress(int progress) {
		mSpinning = false;
		// Clamped to a full circle: 400 becomes 360 and -5 becomes 0.
		mProgress = Math.max(0, Math.min(360, progress));
		postInvalidate();
	}

	public void stopSpinning() {
		mSpinning = false;
		mProgress = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = mBarPaint.getStrokeWidth();
		// Subtracting the stroke keeps its outer half inside the view; a 200x120 view with a 12 px
		// stroke gets a 108 px oval at left 46, top 6.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		RectF oval = new RectF(left, top, left + size, top + size);
		canvas.drawArc(oval, 0, 360, false, mRimPaint);
		if (mSpinning) {
			// Arc angles start at 3 o'clock, so subtracting 90 starts the spin at 12 o'clock.
			canvas.drawArc(oval, mSpinAngle - 90, 90, false, mBarPaint);
			mSpinAngle = (mSpinAngle + 10) % 360;
			// Each frame schedules the next, so the spin stops by itself once a draw takes the
			// other branch.
			postInvalidateDelayed(30);
		} else {
			canvas.drawArc(oval, -90, mProgress, false, mBarPaint);
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			// Moving the baseline by half of ascent plus descent centres the glyphs vertically;
			// ascent is negative, so this moves the baseline down.
			canvas.drawText(mText, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, mTextPaint);
		}
	}
}
