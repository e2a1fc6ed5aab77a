/*
 * Lock status as three ints: battery, lang and vol.
 */
package com.ixnezo.clib;

public class HtlLockStat {
	public int battery;
	public int lang;
	public int vol;
}
