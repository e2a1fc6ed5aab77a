package com.ixnezo.clib;

import java.io.Serializable;

/**
 * One record of a device's history as the SDK reports it: its index in the device's log, when it
 * happened (seconds) and whether it holds data.
 */
public class CommDevHisItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int index;
	public int timestamp;
	public boolean valid;
}
