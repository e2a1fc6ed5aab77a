package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

import java.util.Calendar;

/**
 * A period timer of an air plug. An advanced timer also sets the air conditioner's mode and
 * temperature at its start; a simple one (temp 0) only switches it on and off. onHour, onMinutes,
 * offHour and offMinutes are the editor's copy of the start and end, where hour 24 means that end
 * is not set.
 */
public class AirplugPeriodTimer extends PeriodTimer {
	public static final int HOUR_UNSET = 24;

	public byte mode;
	public byte temp;

	public int onHour;
	public int onMinutes;
	public int offHour;
	public int offMinutes;
	/** hour, minute, onoff and duration as the editor's copy was last filled from them. */
	private int[] filledFrom;

	public AirplugPeriodTimer() {
	}

	public AirplugPeriodTimer(Calendar cal, boolean isExt, AirPlug plug) {
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		enable = true;
		onoff = true;
		duration = 60;
		if (isExt && plug != null) {
			setTimerValues(plug);
		}
		resetTimeData();
	}

	public AirplugPeriodTimer(AirplugPeriodTimer src) {
		super(src);
		mode = src.mode;
		temp = src.temp;
		onHour = src.onHour;
		onMinutes = src.onMinutes;
		offHour = src.offHour;
		offMinutes = src.offMinutes;
		filledFrom = src.filledFrom;
	}

	private int[] base() {
		return new int[] { hour, minute, onoff ? 1 : 0, duration };
	}

	public boolean isSimpleTimer() {
		return temp == 0;
	}

	public void setSimpleTimerValues() {
		mode = 0;
		temp = 0;
	}

	/** Takes the mode and temperature the plug runs with now. */
	public void setTimerValues(AirPlug plug) {
		mode = (byte) plug.mode;
		temp = (byte) (plug.temp >= 16 && plug.temp <= 30 ? plug.temp : 26);
	}

	/** Fills the editor's start and end from hour, minute, onoff and duration. */
	public void resetTimeData() {
		filledFrom = base();
		if (onoff) {
			onHour = hour;
			onMinutes = minute;
			if (duration == OFF_TIMER_DISABLE) {
				offHour = HOUR_UNSET;
				offMinutes = 0;
			} else {
				offHour = getOffHour();
				offMinutes = getOffMin();
			}
		} else {
			onHour = HOUR_UNSET;
			onMinutes = 0;
			offHour = hour;
			offMinutes = minute;
		}
	}

	private static String formatTime(int h, int m) {
		return h >= HOUR_UNSET ? "" : String.format("%02d:%02d", h, m);
	}

	public String getOnTime() {
		return formatTime(onHour, onMinutes);
	}

	public String getOffTime() {
		return formatTime(offHour, offMinutes);
	}

	public String getModeName(Context ctx) {
		return ctx.getString(CommTimerExtRfwk.getStringIdByMode(mode));
	}

	public String getTempStr(Context ctx) {
		return new StringBuffer(String.valueOf(MyUtils.getDisplayTemp(ctx, temp)))
				.append(MyUtils.getTempUintString(ctx)).toString();
	}

	@Override
	public String getOnDesc(Context ctx) {
		return " " + getOnTime() + " " + ctx.getString(R.string.timer_poweron);
	}

	@Override
	public String getOffDesc(Context ctx) {
		return " " + getOffTime() + " " + ctx.getString(R.string.timer_poweroff);
	}

	/**
	 * Writes the editor's start and end back to hour, minute, onoff and duration and sends the
	 * timer. A start equal to the end, or neither set, gives RS_INVALID_PARAM. A caller that set
	 * hour, minute, onoff and duration itself (the plain period editor) is followed instead.
	 */
	@Override
	public int modify(int handle) {
		if (!java.util.Arrays.equals(base(), filledFrom)) {
			resetTimeData();
		}
		boolean hasOn = onHour < HOUR_UNSET;
		boolean hasOff = offHour < HOUR_UNSET;
		if (hasOn && hasOff) {
			int len = ((offHour * 60 + offMinutes) - (onHour * 60 + onMinutes) + 24 * 60) % (24 * 60);
			if (len == 0) {
				return CLib.RS_INVALID_PARAM;
			}
			hour = onHour;
			minute = onMinutes;
			onoff = true;
			duration = len;
		} else if (hasOn) {
			hour = onHour;
			minute = onMinutes;
			onoff = true;
			duration = OFF_TIMER_DISABLE;
		} else if (hasOff) {
			hour = offHour;
			minute = offMinutes;
			onoff = false;
			duration = 0;
		} else {
			return CLib.RS_INVALID_PARAM;
		}
		return CLib.ClSaAirModifyPeriodTimer(handle, this);
	}

	@Override
	public int del(int handle) {
		return CLib.ClSaAirDelPeriodTimer(handle, (byte) id);
	}
}
