package com.ixnezo.typeapis;

import android.app.Activity;
import android.content.Context;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.PeriodTimer;

/**
 * The timers of a device: its lists, new timers for the edit pages and the next action.
 */
public interface TimerApi {
	int[] getSupportTimerSytle();

	DevTimer[] getTimers();

	PeriodTimer[] getPeriodTimers();

	boolean isPeriodTimer();

	boolean isLedTimer();

	void gotoTimerEditPage(Activity activity, int handle, int id, int style);

	DevTimer generateTimer();

	PeriodTimer generatePeriodTimer();

	int refreshTimer(int handle);

	String getTimerNextAction(Context context, DevInfo devInfo);
}
