package com.ixnezo.clib;

/**
 * An on or off timer of a device that speaks the common UDP protocol.
 */
public class UdpTimer extends DevTimer {

	@Override
	public int modify(int handle) {
		return CLib.ClCommUdpTimerSet(handle, this);
	}

	@Override
	public int del(int handle) {
		return CLib.ClCommUdpTimerDel(handle, id);
	}
}
