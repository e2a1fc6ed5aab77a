/*
 * Gives air plug on and off timers their description text and sends modify and delete to the
 * library's air plug timer calls. Delete narrows id to a byte, so only its low eight bits reach
 * the call.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * An on or off timer of an air plug.
 */
public class AirplugTimer extends DevTimer {

	@Override
	public String getOnDesc(Context ctx) {
		return " " + ctx.getString(R.string.timer_poweron);
	}

	@Override
	public String getOffDesc(Context ctx) {
		return " " + ctx.getString(R.string.timer_poweroff);
	}

	@Override
	public int modify(int handle) {
		return CLib.ClSaAirModifyTimer(handle, this);
	}

	@Override
	public int del(int handle) {
		return CLib.ClSaAirDeleteTimer(handle, (byte) id);
	}
}
