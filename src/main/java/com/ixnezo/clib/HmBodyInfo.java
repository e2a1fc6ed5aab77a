/*
 * Sensor state: guard flag, battery, detected count, alarm info and alarm times, history-support
 * flag, and an array of RFDoorHistoryInfo records.
 */
package com.ixnezo.clib;

public class HmBodyInfo {
	public RFDoorAlarmInfo alarm_info;
	public CommDetectorAlarmTime alarm_time;
	public int battary;
	public int detectd_num;
	public RFDoorHistoryInfo[] his;
	public boolean is_guard;
	public boolean is_support_new_history;
}
