/*
 * Detector status: flags for alarm, one-time alarm, paused, low battery and history support, plus
 * the abc_battery byte.
 */
package com.ixnezo.clib;

public class CommDetectorStat {
	public byte abc_battery;
	public boolean is_alarm;
	public boolean is_alarm_once;
	public boolean is_low_battery;
	public boolean is_pause_alarm;
	public boolean is_support_new_history;
}
