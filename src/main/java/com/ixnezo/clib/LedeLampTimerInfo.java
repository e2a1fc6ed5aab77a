package com.ixnezo.clib;

import android.graphics.Color;

/**
 * A lamp timer: at its time the lamp is switched to the colour, brightness and action it holds.
 */
public class LedeLampTimerInfo extends PeriodTimer {
	public int r;
	public int g;
	public int b;
	public int l;
	public int cold;
	public int action;
	public int modeId;

	public int timerColor() {
		return Color.rgb(r, g, b);
	}

	public boolean isWhiteColor() {
		return action == LedeLampInfo.LAMP_ACTION_WHITE;
	}

	@Override
	public int modify(int handle) {
		return CLib.ClLEDECtrTimer(handle, this);
	}

	@Override
	public int del(int handle) {
		return CLib.ClLEDECtrDeleteTimer(handle, id);
	}
}
