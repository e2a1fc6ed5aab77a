/*
 * Plain data holder of one alarm record: its record time, a short type and an int value.
 */
package com.ixnezo.clib;

public class RfCommAlarmInfo {
	public int record_time;
	public short type;
	public int value;
}
