package com.ixnezo.clib;

public class RFAutoGuardInfo {
	/** Which of the door magnet's automatic guards the library reports this as: 1 its auto_on, 0 its auto_off. */
	public byte type;
	public boolean enable;
}
