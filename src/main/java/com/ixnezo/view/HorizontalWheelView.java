/*
 * Keeps the chosen value mValue apart from a float position mPos that moves smoothly under drag
 * and animation; mValue is the rounded position passed through normalize, which wraps into 0..max
 * or clamps depending on setWrapSelectorWheel. Dragging turns horizontal travel into items, each a
 * fifth of the width; whenever the rounded position names a new value the sound plays and the
 * change listener runs. Releasing starts settle, a short animation to a whole position that calls
 * the finish listener at its end, and a tap first moves the tapped side value to the middle.
 * onDraw lays labels out around mPos, fading and shrinking them with distance.
 */
package com.ixnezo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixnezo.utils.SoundUtls;

/**
 * A horizontal wheel of labelled values 0..max: the middle one is the chosen value. Dragging
 * moves the wheel; each time another value reaches the middle the change listener runs (with a
 * tick sound when enabled), and when the wheel has settled after the finger leaves the finish
 * listener gets the chosen value. setValue and scrollChangeValue move it without calling either.
 */
public class HorizontalWheelView extends View {

	public interface OnValueChangeListener {
		void onValueChange(HorizontalWheelView view, int oldValue, int newValue);
	}

	public interface OnValueChangeFinishListener {
		void onValueChange(HorizontalWheelView view, int value);
	}

	private static final int SHOWN_COUNT = 5;

	private int mMaxValue = 0;
	private int mValue = 0;
	/** The position of the middle, in values; fractional while dragging. */
	private float mPos = 0;
	private String[] mDisplayedValues;
	private boolean mWrap = false;
	private int mNormalColor = Color.GRAY;
	private int mUnableColor = Color.LTGRAY;
	private OnValueChangeListener mChangeListener;
	private OnValueChangeFinishListener mFinishListener;
	private boolean mSoundEnable = false;
	private SoundUtls mSoundUtls;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator mAnimator;
	private float mDownX, mDownPos;

	public HorizontalWheelView(Context context) {
		super(context);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public HorizontalWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setMaxValue(int maxValue) {
		mMaxValue = Math.max(0, maxValue);
		// Re-applying the current value keeps it inside the new range.
		setValue(mValue);
	}

	public void setValue(int value) {
		stopAnim();
		mValue = normalize(value);
		mPos = mValue;
		invalidate();
	}

	/** Scrolls to the value, as the user would, but tells no listener. */
	public void scrollChangeValue(int value) {
		// When wrapping, the raw target is animated to, so mPos may end outside 0..max; drawing
		// normalizes each label's index, so that position can still be drawn.
		final int target = mWrap ? value : normalize(value);
		stopAnim();
		mAnimator = ValueAnimator.ofFloat(mPos, target);
		mAnimator.setDuration(300);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPos = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		// mValue changes at once, before the animation runs.
		mValue = normalize(target);
		mAnimator.start();
	}

	public void setWrapSelectorWheel(boolean wrap) {
		mWrap = wrap;
	}

	public void setDisplayedValues(String[] values) {
		mDisplayedValues = values;
		invalidate();
	}

	public void setNormalTextColor(int color) {
		mNormalColor = color;
		invalidate();
	}

	public void setUnableTextColor(int color) {
		mUnableColor = color;
		invalidate();
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		mChangeListener = listener;
	}

	public void setOnValueChangeFinishListener(OnValueChangeFinishListener listener) {
		mFinishListener = listener;
	}

	public void setDefaultSoundEnable(boolean enable) {
		mSoundEnable = enable;
		if (enable && mSoundUtls == null) {
			mSoundUtls = new SoundUtls();
			mSoundUtls.initNormalSoundPool(getContext());
		}
		if (mSoundUtls != null)
			mSoundUtls.setSoundAndViabrate(enable, false);
	}

	public void releaseSoundUtils() {
		if (mSoundUtls != null) {
			mSoundUtls.release();
			mSoundUtls = null;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	private int normalize(int value) {
		int count = mMaxValue + 1;
		if (mWrap)
			return ((value % count) + count) % count;
		return Math.max(0, Math.min(mMaxValue, value));
	}

	private void stopAnim() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	private float itemWidth() {
		// Five values share the width; the 1-pixel floor avoids dividing by zero before layout.
		return Math.max(1, getWidth() / (float) SHOWN_COUNT);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stopping a settle that is still running means its finish listener is not called for
			// it.
			stopAnim();
			getParent().requestDisallowInterceptTouchEvent(true);
			mDownX = event.getX();
			mDownPos = mPos;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Dragging left raises the position: on a 500-pixel view items are 100 wide, so 250
			// pixels leftward from 3 gives 5.5.
			mPos = mDownPos - (event.getX() - mDownX) / itemWidth();
			if (!mWrap)
				mPos = Math.max(0, Math.min(mMaxValue, mPos));
			// Math.round turns 5.5 into 6, so the value changes as the position passes halfway
			// between two values.
			int now = normalize(Math.round(mPos));
			if (now != mValue) {
				int old = mValue;
				mValue = now;
				if (mSoundEnable && mSoundUtls != null)
					mSoundUtls.playSound(1);
				if (mChangeListener != null)
					mChangeListener.onValueChange(this, old, now);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release within a quarter item of the press counts as a tap; a cancel always
			// settles to the nearest position instead.
			if (Math.abs(event.getX() - mDownX) < itemWidth() / 4 && event.getActionMasked() == MotionEvent.ACTION_UP) {
				// A tap on a side value moves it to the middle.
				int steps = Math.round((event.getX() - getWidth() / 2f) / itemWidth());
				// A tap 200 pixels right of centre with 100-pixel items is 2 steps, so value 3
				// targets 5; without wrap the target is clamped to the range.
				int target = mWrap ? Math.round(mPos) + steps : normalize(Math.round(mPos) + steps);
				if (normalize(target) != mValue) {
					int old = mValue;
					mValue = normalize(target);
					if (mChangeListener != null)
						mChangeListener.onValueChange(this, old, mValue);
				}
				// settle animates to the raw target and normalizes mPos only when it arrives.
				settle(target);
			} else {
				settle(Math.round(mPos));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void settle(final int target) {
		stopAnim();
		mAnimator = ValueAnimator.ofFloat(mPos, target);
		mAnimator.setDuration(150);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPos = (Float) animation.getAnimatedValue();
				invalidate();
				// The end is found by the fraction reaching 1, and then mPos is set to the
				// normalized target so it lies within 0..max.
				if (animation.getAnimatedFraction() >= 1f) {
					mPos = normalize(target);
					if (mFinishListener != null)
						mFinishListener.onValueChange(HorizontalWheelView.this, mValue);
				}
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = itemWidth();
		float cx = getWidth() / 2f;
		float baseSize = Math.min(getHeight() * 0.35f, w * 0.4f);
		// Starts one label before the leftmost visible one and draws eight, so labels entering at
		// either edge are drawn; at mPos 4.3 this covers 1 to 8.
		int first = (int) Math.floor(mPos) - SHOWN_COUNT / 2 - 1;
		for (int i = first; i <= first + SHOWN_COUNT + 2; i++) {
			if (!mWrap && (i < 0 || i > mMaxValue))
				continue;
			int idx = normalize(i);
			// Texts are looked up by normalized index; a missing entry falls back to the number
			// itself.
			String text = mDisplayedValues != null && idx < mDisplayedValues.length ? mDisplayedValues[idx] : String.valueOf(idx);
			float dist = Math.abs(i - mPos);
			float x = cx + (i - mPos) * w;
			mPaint.setColor(isEnabled() ? mNormalColor : mUnableColor);
			// Opacity falls by 30% per item of distance down to 30%, and size from 1.3 times the
			// base at the middle to 1.0 one step away, never below 0.6.
			mPaint.setAlpha((int) (255 * Math.max(0.3f, 1f - dist * 0.3f)));
			mPaint.setTextSize(baseSize * Math.max(0.6f, 1.3f - dist * 0.3f));
			canvas.drawText(text, x, getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
	}
}
