/*
 * Debounces bursts of calls: each delayAct pushes doMoment later and posts a message stamped with
 * its own target moment, so only the last call's message runs doAct and earlier ones run doIdle.
 * Both do nothing unless overridden.
 */
package com.ixnezo.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

public class DenseHitDelayer {

	private static final long DELAY_DEF = 600;
	private static final String KEY_TIMESTAMP = "timestamp";

	private static final int MSG_TEMP_ACT = 1;

	private DelayHandler handler;
	/** 希望执行的时刻 */
	private long doMoment = 0;
	/** 延迟时间 */
	private long delay = DELAY_DEF;

	public DenseHitDelayer() {
		handler = new DelayHandler();
	}

	public void delayAct() {
		Message msg = handler.obtainMessage();
		msg.what = MSG_TEMP_ACT;

		Bundle data = new Bundle();

		doMoment = Calendar.getInstance().getTimeInMillis() + delay;
		data.putLong(KEY_TIMESTAMP, doMoment);
		msg.setData(data);
		handler.sendMessageDelayed(msg, delay);
	}

	public void doAct() {
	}

	public void doIdle() {
		// 不用干事啦。
	}

	public void release() {
		handler.removeMessages(MSG_TEMP_ACT);
		handler = null;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	class DelayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle data = msg.getData();
			long actMoment = data.getLong(KEY_TIMESTAMP);
			// Example with a 600 ms delay: calls at 0 and 300 ms; the first message fires at 600,
			// sees doMoment 900 and idles; the second fires at 900 and acts.
			if (doMoment > actMoment) {
				doIdle();
				return;
			}

			doAct();
		}
	}
}
