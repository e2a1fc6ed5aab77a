package com.ixnezo.clib;

import java.io.Serializable;

/**
 * One record of a device's history as the SDK reports it: the device's serial, its index in the
 * device's log, when it happened (seconds) and whether it holds data. DevCommDBHisHelper keeps
 * records by sn and orders them by index (column c_index).
 */
public class CommDevHisItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public long sn;
	public int index;
	public int timestamp;
	public boolean valid;
}
