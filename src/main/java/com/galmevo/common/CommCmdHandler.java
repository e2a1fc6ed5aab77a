package com.galmevo.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Sends a page's commands and refreshes it without the two getting in each other's way. The
 * first user action of a burst is sent at once (doFirst); further actions within the command
 * delay of each other are merged and the last one is sent when they stop (doLast). While a burst
 * lasts, the device's events do not redraw the page (doCmdRefresh waits for its end), so a
 * switch does not jump back to an old state; after a command the page is redrawn at the latest
 * when the refresh delay has passed.
 */
public abstract class CommCmdHandler {

	private static final int MSG_LAST = 1;
	private static final int MSG_REFRESH = 2;

	private long mCmdDelayMs = 600;
	private long mRefreshDelayMs = 10 * 1000;
	private int mSlaveHandle;
	private boolean mInBurst = false;
	private boolean mMerged = false;
	private boolean mRefreshPending = false;
	private int mLastType;
	private Object mLastObj;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LAST) {
				mInBurst = false;
				if (mMerged)
					doLast(mLastType, mLastObj);
				mLastObj = null;
				sendEmptyMessageDelayed(MSG_REFRESH, mRefreshDelayMs);
				if (mRefreshPending)
					doCmdRefresh();
			} else if (msg.what == MSG_REFRESH) {
				doRefreshNow();
			}
		}
	};

	/** Redraws the page from the device's state. */
	public abstract void doRefresh();

	/** Sends the first command of a burst. */
	public abstract void doFirst(int type, Object obj);

	/** Sends the last command of a burst of more than one. */
	public abstract void doLast(int type, Object obj);

	public void setCmdDelayMs(long ms) {
		mCmdDelayMs = ms;
	}

	public void setRefreshDelayMs(long ms) {
		mRefreshDelayMs = ms;
	}

	/** The device (or sub-device) whose commands this handler sends. */
	public void setSlaveHandle(int handle) {
		mSlaveHandle = handle;
	}

	public void onHappened(int type, Object obj) {
		if (!mInBurst) {
			mInBurst = true;
			mMerged = false;
			doFirst(type, obj);
		} else {
			mMerged = true;
		}
		mLastType = type;
		mLastObj = obj;
		mHandler.removeMessages(MSG_REFRESH);
		mHandler.removeMessages(MSG_LAST);
		mHandler.sendEmptyMessageDelayed(MSG_LAST, mCmdDelayMs);
	}

	/** A device event came: redraw now, or when the running burst of commands has ended. */
	public void doCmdRefresh() {
		if (mInBurst) {
			mRefreshPending = true;
			return;
		}
		mRefreshPending = false;
		doRefreshNow();
	}

	public void doRefreshNow() {
		mHandler.removeMessages(MSG_REFRESH);
		doRefresh();
	}
}
