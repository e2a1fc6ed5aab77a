/*
 * Groups a door magnet's state, its latest alarm, its history records and its two automatic guard
 * settings.
 */
package com.ixnezo.clib;

public class RFDoorMagnetInfo {
	public RFDoorAlarmInfo alarm_info;
	public RFAutoGuardInfo auto_off;
	public RFAutoGuardInfo auto_on;
	public RFDoorHistoryInfo[] his;
	public RFDoorMagnetState stat;
}
