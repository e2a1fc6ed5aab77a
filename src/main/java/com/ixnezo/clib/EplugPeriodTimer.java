package com.ixnezo.clib;

/**
 * A period timer of a smart socket.
 */
public class EplugPeriodTimer extends PeriodTimer {

	@Override
	public int modify(int handle) {
		return CLib.ClEbPeriodTimerSet(handle, this);
	}

	@Override
	public int del(int handle) {
		return CLib.ClEbPeriodTimerDel(handle, id);
	}
}
