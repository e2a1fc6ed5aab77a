/*
 * Plain data holder of an on-state setting: a type (off 0, on 1) with enable and valid flags.
 */
package com.ixnezo.clib;

public class LedeLedOnStat {
	public static final byte TYPE_ON_STAT_OFF = 0;
	public static final byte TYPE_ON_STAT_ON = 1;
	public boolean enable;
	public byte type;
	public boolean valid;
}
