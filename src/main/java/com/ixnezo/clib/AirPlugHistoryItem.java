/*
 * Adds the air conditioner's state and a cause code to the base history record, and turns both
 * into display text. The state is described by the registered WukongDev handler, and the cause by
 * a string lookup.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WukongDev;
import com.galmevo.airplug.R;

/**
 * One entry of an air plug's history: the air conditioner's state after a change and what caused
 * it (type, the same codes as the device's alarm pushes).
 */
public class AirPlugHistoryItem extends CommDevHisItem {
	private static final long serialVersionUID = 1L;

	public byte type;
	public boolean onoff;
	public byte mode;
	public byte temp;

	public String buildAlarmStatusDesc(Context ctx) {
		// The device class is looked up through the shared callback. If that gives no WukongDev,
		// the description is an empty string rather than an error.
		WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(WukongDev.class);
		if (dev instanceof WukongDev) {
			return ((WukongDev) dev).buildAlarmStatusDesc(ctx, onoff, mode, temp);
		}
		return "";
	}

	public String getDevCommTypeMsg(Context ctx) {
		// Codes 11 through 19 each map to one cause string. Any other code, 0 included, gives an
		// empty string, so that entry shows no cause label.
		switch (type) {
		case 11:
			return ctx.getString(R.string.airplug_alarm_timer);
		case 12:
			return ctx.getString(R.string.airplug_alarm_remote);
		case 13:
			return ctx.getString(R.string.airplug_alarm_smart_temp);
		case 14:
			return ctx.getString(R.string.airplug_alarm_smart_curve);
		case 15:
			return ctx.getString(R.string.airplug_alarm_smart_off);
		case 16:
			return ctx.getString(R.string.airplug_alarm_smart_on);
		case 17:
			return ctx.getString(R.string.airplug_alarm_recover_state);
		case 18:
			return ctx.getString(R.string.airplug_alarm_client_phone);
		case 19:
			return ctx.getString(R.string.airplug_alarm_linkage);
		default:
			return "";
		}
	}
}
