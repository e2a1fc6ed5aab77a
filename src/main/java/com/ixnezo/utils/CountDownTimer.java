/*
 * Abstract countdown that calls onTick and onFinish through a Handler bound to the looper of the
 * constructing thread. By default remaining time is measured against SystemClock.elapsedRealtime,
 * so late messages do not stretch the countdown. With runUi true it instead subtracts one interval
 * per message from a counter, and pause(true) freezes that counter while messages keep cycling.
 * The start methods and the clock-based branch synchronize on the instance.
 */
package com.ixnezo.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer {
	private static final int MSG = 1;
	// 时长:毫秒
	private final long mMillisInFuture;
	// 间隔
	private final long mCountdownInterval;
	private long mStopTimeInFuture;
	// 计数
	private long mCountDownIntervalCount;
	// 是否取消
	private boolean mCancelled = false;
	private boolean mRunUiThread = false;
	private boolean mPause = false;

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	public CountDownTimer(long millisInFuture, long countDownInterval,
			boolean runUi) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
		mRunUiThread = runUi;
		mCountDownIntervalCount = millisInFuture;
	}

	public final void cancel() {
		mHandler.removeMessages(MSG);
		mCancelled = true;
	}

	public final void pause(boolean pState) {
		mPause = pState;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public synchronized final CountDownTimer start() {
		// A non-positive duration finishes synchronously, before start returns, with no message
		// posted.
		if (mMillisInFuture <= 0) {
			onFinish();
			return this;
		}
		if (mRunUiThread) {
			mPause = false;
			mCountDownIntervalCount = mMillisInFuture;
		}
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
		mHandler.removeMessages(MSG);
		mHandler.sendMessage(mHandler.obtainMessage(MSG));
		mCancelled = false;
		return this;
	}

	public synchronized final void start(long millisInFuture) {
		if (mRunUiThread) {
			mPause = false;
			mCountDownIntervalCount = millisInFuture;
		}
		mStopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
		mCancelled = false;
		mHandler.removeMessages(MSG);

		mHandler.sendMessage(mHandler.obtainMessage(MSG));
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mRunUiThread) {
				if (mPause&&!mCancelled) {
					this.sendMessageDelayed(this.obtainMessage(MSG), mCountdownInterval);
					return ;
				}
				// Counter mode example: 3000 ms with a 1000 ms interval ticks 2000, 1000 and 0,
				// then the fourth message drops below zero and calls onFinish.
				final long millisLeft = mCountDownIntervalCount
						- mCountdownInterval;
				mCountDownIntervalCount = millisLeft;
				if (millisLeft < 0) {
					mCancelled = true; 
					onFinish();
				} else {
					onTick(millisLeft);
					if (!mCancelled) {
						sendMessageDelayed(obtainMessage(MSG),
								mCountdownInterval);
					}
				}
			} else {
				synchronized (CountDownTimer.this) {
					final long millisLeft = mStopTimeInFuture
							- SystemClock.elapsedRealtime();
					if (millisLeft <= 0) {
						onFinish();
					} else if (millisLeft < mCountdownInterval) {
						sendMessageDelayed(obtainMessage(MSG), millisLeft);
					} else {
						long lastTickStart = SystemClock.elapsedRealtime();
						onTick(millisLeft);
						// 由于onTick 可能需要较长时间，在此就要调整下一个消息需要在多长时间后触发
						long delay = lastTickStart + mCountdownInterval
								- SystemClock.elapsedRealtime();
						// 如果执行非常耗时，那么就不断递增interval直到不再为负数
						while (delay < 0)
							delay += mCountdownInterval;
						// Checked after onTick, so cancel() called from inside onTick stops
						// further messages.
						if (!mCancelled) {
							sendMessageDelayed(obtainMessage(MSG), delay);
						}
					}
				}
			}
		}
	};
}
