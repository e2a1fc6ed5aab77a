/*
 * Holds one raw detector record and turns a CommHistoryUtils record into display text. The
 * info_type picks the kind of event; value 1 gives the string for the event starting, and any
 * other value gives the string for it ending.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.CommHistoryUtils;
import com.galmevo.airplug.R;

/**
 * One record of a detector: info_type 0 alarm, 1 battery, 2 pause; value 1 is the event, 0 its end.
 */
public class CommDetectorHistory {
	public boolean is_valid;
	public byte info_type;
	public byte value;
	public int time_stamp;

	public static String getHistoryDesc(Context ctx, CommHistoryUtils.CommHistory his) {
		switch (his.info_type) {
		case 1:
			return ctx.getString(his.value == 1 ? R.string.slave_rf_alarminfo_battery_low
					: R.string.slave_rf_alarminfo_rebattery);
		case 2:
			return ctx.getString(his.value == 1 ? R.string.slave_rf_alarminfo_pause
					: R.string.slave_rf_alarminfo_restart);
		// Any info_type other than 1 or 2, 0 included, falls back to the alarm strings.
		default:
			return ctx.getString(his.value == 1 ? R.string.slave_rf_alarminfo_alarm
					: R.string.slave_rf_alarminfo_realarm);
		}
	}
}
