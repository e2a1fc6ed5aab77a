/*
 * Groups a detector's status, its alarm info, its alarm times and its array of history records.
 */
package com.ixnezo.clib;

public class CommDetector {
	public CommDetectorAlarm alarm_info;
	public CommDetectorAlarmTime alarm_time;
	public CommDetectorHistory[] his;
	public CommDetectorStat stat;
}
