package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

/**
 * An IR code set that matched the air conditioner, with the state the match was made in.
 */
public class AirPlugMatchCodeInfo {
	public int c_id;
	public boolean onoff;
	public byte mode;
	public byte temp;

	public String getCodeInfoString(Context ctx) {
		if (!onoff) {
			return ctx.getString(R.string.timer_off);
		}
		return new StringBuffer(ctx.getString(R.string.timer_on)).append(" ")
				.append(ctx.getString(CommTimerExtRfwk.getStringIdByMode(mode))).append(" ")
				.append(MyUtils.getDisplayTemp(ctx, temp)).append(MyUtils.getTempUintString(ctx))
				.toString();
	}
}
