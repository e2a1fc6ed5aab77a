package com.ixnezo.clib;

/**
 * Which messages an air plug pushes: onoff is the master switch, msg_mask the kinds it sends.
 */
public class AirPlugMsgConfig {
	public static final int MSG_ALL = 0xFFFF;

	public boolean onoff;
	public int msg_mask;

	/** Makes every kind follow the master switch before the config is sent. */
	public void setMsgConfig() {
		msg_mask = onoff ? MSG_ALL : 0;
	}
}
