package com.ixnezo.clib;

/**
 * An on or off timer of an air plug.
 */
public class AirplugTimer extends DevTimer {

	@Override
	public int modify(int handle) {
		return CLib.ClSaAirModifyTimer(handle, this);
	}

	@Override
	public int del(int handle) {
		return CLib.ClSaAirDeleteTimer(handle, (byte) id);
	}
}
