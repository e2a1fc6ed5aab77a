/*
 * A main-looper Handler drives auto scroll: each MSG_SCROLL turns one page and posts the next
 * after mInterval while mAutoScroll holds, and sendScrollMessage first drops any pending message
 * so that only one is queued. Touches pass through dispatchTouchEvent, which stops scrolling on a
 * down and restarts it on up or cancel if that touch was what stopped it. The pager's private
 * scroller is swapped by reflection for one whose duration can be scaled, and scrollOnce sets the
 * factor only around its own page turn.
 */
package com.ixnezo.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that turns to the next page every interval while auto scroll runs. A touch pauses
 * it until the finger leaves. At the last page it goes back to the first when cycling. The
 * duration factor slows the automatic page turn (the user's swipes keep their speed).
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int SLIDE_BORDER_MODE_NONE = 0;
	private static final int SLIDE_BORDER_MODE_CYCLE = 1;

	private static final int MSG_SCROLL = 0;
	private static final long DEFAULT_INTERVAL = 1500;

	private long mInterval = DEFAULT_INTERVAL;
	private boolean mCycle = true;
	private int mSlideBorderMode = SLIDE_BORDER_MODE_NONE;
	private boolean mAutoScroll = false;
	private boolean mPausedByTouch = false;
	private double mDurationFactor = 1.0;
	private DurationScroller mScroller;
	private float mDownX;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SCROLL && mAutoScroll) {
				scrollOnce();
				sendScrollMessage(mInterval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
		initScroller();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	/**
	 * Replaces ViewPager's internal scroller with a DurationScroller that uses the same
	 * interpolator; if the private fields can't be reached, mScroller stays null and page turns
	 * keep their normal duration.
	 */
	private void initScroller() {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			mScroller = new DurationScroller(getContext(), (Interpolator) interpolator.get(null));
			field.set(this, mScroller);
		} catch (Exception e) {
			mScroller = null;
		}
	}

	public void startAutoScroll() {
		startAutoScroll((int) mInterval);
	}

	public void startAutoScroll(int delayTimeInMills) {
		mAutoScroll = true;
		sendScrollMessage(delayTimeInMills);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		mHandler.removeMessages(MSG_SCROLL);
	}

	public boolean isAutoScroll() {
		return mAutoScroll;
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void setCycle(boolean cycle) {
		mCycle = cycle;
	}

	/** 1: a swipe past the last or first page goes round to the other end. */
	public void setSlideBorderMode(int mode) {
		mSlideBorderMode = mode;
	}

	public void setAutoScrollDurationFactor(double factor) {
		mDurationFactor = factor;
	}

	private void sendScrollMessage(long delay) {
		mHandler.removeMessages(MSG_SCROLL);
		mHandler.sendEmptyMessageDelayed(MSG_SCROLL, delay);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1)
			return;
		int next = getCurrentItem() + 1;
		// Past the last page, the pager jumps to page 0 without animation when cycling is on and
		// stays put otherwise; in both cases there is no animated turn in this tick. With count 3
		// on page 2, cycling goes to page 0.
		if (next >= count) {
			if (mCycle)
				setCurrentItem(0, false);
			return;
		}
		// The factor applies only to this call, so the user's swipes keep the normal duration; a
		// factor of 3 makes a turn of duration d last 3d.
		if (mScroller != null)
			mScroller.factor = mDurationFactor;
		setCurrentItem(next, true);
		if (mScroller != null)
			mScroller.factor = 1.0;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Keeps the down position for the border check on release, and pauses a running auto
		// scroll with a mark so that it resumes when the touch ends.
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			if (mAutoScroll) {
				mPausedByTouch = true;
				stopAutoScroll();
			}
		}
		boolean handled = super.dispatchTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			float dx = ev.getX() - mDownX;
			// In cycle border mode, a release after a drag of more than a quarter of the width
			// past either end jumps to the other end: with a width of 400, a rightward drag over
			// 100 px on page 0 goes to the last page.
			if (mSlideBorderMode == SLIDE_BORDER_MODE_CYCLE && count > 1 && action == MotionEvent.ACTION_UP) {
				if (getCurrentItem() == 0 && dx > getWidth() / 4f)
					setCurrentItem(count - 1, false);
				else if (getCurrentItem() == count - 1 && dx < -getWidth() / 4f)
					setCurrentItem(0, false);
			}
			// A restart waits a full interval before the next turn.
			if (mPausedByTouch) {
				mPausedByTouch = false;
				startAutoScroll();
			}
		}
		return handled;
	}

	/**
	 * Scales every duration passed to startScroll by factor, truncating to whole milliseconds.
	 */
	private static class DurationScroller extends Scroller {
		double factor = 1.0;

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
