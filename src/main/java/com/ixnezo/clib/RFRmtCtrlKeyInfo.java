package com.ixnezo.clib;

/**
 * One key group of a lamp remote: the lamps bound to it (their count and handles) and their type.
 */
public class RFRmtCtrlKeyInfo {
	public int lamp_type;
	public int real_count;
	public int[] slave_handle;

	public boolean isValid() {
		return real_count > 0;
	}
}
