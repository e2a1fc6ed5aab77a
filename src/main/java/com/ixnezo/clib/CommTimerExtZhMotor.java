package com.ixnezo.clib;

/**
 * A curtain motor timer: at its time the curtain moves to location percent open.
 */
public class CommTimerExtZhMotor extends CommTimer {
	public byte location;

	public CommTimerExtZhMotor() {
		super();
	}

	public CommTimerExtZhMotor(byte type) {
		super(type);
	}
}
