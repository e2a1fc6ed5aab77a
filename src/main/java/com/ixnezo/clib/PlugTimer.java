package com.ixnezo.clib;

import java.util.TimeZone;

/**
 * A timer of a camera's plug: at hour:minute on the week days it switches on for last minutes.
 */
public class PlugTimer {
	public boolean enable;
	public int hour;
	public int id;
	public int last;
	public int minute;
	public String name;
	public int sort;
	public int week;

	/** The phone's time zone in hours east of UTC, which the device needs to run its timers. */
	public static int getZone() {
		return TimeZone.getDefault().getRawOffset() / 3600000;
	}
}
