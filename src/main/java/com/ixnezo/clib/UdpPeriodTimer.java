/*
 * Period timer for UDP devices that adds a temperature range to the inherited PeriodTimer.
 * Deleting and saving go to the native CLib calls, keyed by the device handle and the inherited
 * id. The description methods return localized on and off texts that start with a space.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class UdpPeriodTimer extends PeriodTimer {
	public byte max_temp;
	public byte min_temp;

	@Override
	public int del(int deviceHandle) {
		// Removes the timer by the inherited id; the return code from CLib is passed back
		// unchanged.
		return CLib.ClCommUdpPeriodTimerDel(deviceHandle, id);
	}

	@Override
	public int modify(int deviceHandle) {
		// ext_data_type 0 selects the plain set call; any other value uses the extended call with
		// a null extra argument.
		if(ext_data_type == 0)
			return CLib.ClCommUdpPeriodTimerSet(deviceHandle, this);
		else
			return CLib.ClCommUdpExtPeriodTimerSet(deviceHandle,this,null);
	}
	/**
	 * Produces "min-max" followed by the unit text, with each bound converted by
	 * MyUtils.getDisplayTemp.
	 */
	public String getTempStr(Context ctx){
		StringBuffer sb = new StringBuffer("");
		sb.append(MyUtils.getDisplayTemp(ctx, min_temp));
		sb.append("-");
		sb.append(MyUtils.getDisplayTemp(ctx, max_temp));
		sb.append(MyUtils.getTempUintString(ctx));
		return sb.toString();
	}

	@Override
	public String getOnDesc(Context ctx) {
		// Each description starts with a space, so it stays separated when joined after preceding
		// text.
		return " " + ctx.getString(R.string.timer_poweron);
	}
	@Override
	public String getOffDesc(Context ctx){
		return " " + ctx.getString(R.string.timer_poweroff);
	}
	@Override
	public String getPeriodEditOnDesc (Context ctx) {
		return " " + ctx.getString(R.string.airplug_on_time);
		
	}
	@Override
	public String getPeriodEditOffDesc (Context ctx) {
		return " " + ctx.getString(R.string.airplug_off_time);
	}
}
