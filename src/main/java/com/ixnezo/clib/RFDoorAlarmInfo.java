/*
 * Plain data holder of one alarm record: its type, its time stamp and its value.
 */
package com.ixnezo.clib;

public class RFDoorAlarmInfo {
	public int info_type;
	public int time_stamp;
	public int value;
}
