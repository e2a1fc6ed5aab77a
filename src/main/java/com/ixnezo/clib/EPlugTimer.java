package com.ixnezo.clib;

/**
 * An on or off timer of a smart socket.
 */
public class EPlugTimer extends DevTimer {

	@Override
	public int modify(int handle) {
		return CLib.ClEbTimerSet(handle, this);
	}

	@Override
	public int del(int handle) {
		return CLib.ClEbTimerDel(handle, id);
	}
}
