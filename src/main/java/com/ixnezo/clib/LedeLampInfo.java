/*
 * Holds an LED lamp's state (on/off, red, green, blue, brightness l, color temperature cold, mode
 * and action) and sends it to devices through CLib.ClLEDECtrState. As a TimerApi it offers only
 * LED timers, which generateTimer builds from the current lamp state and TimerEditActivity edits.
 * findLampInfoByHandle gets the instance attached to a device handle.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.common.TimerEditActivity;

import java.util.Calendar;

public class LedeLampInfo implements TimerApi {

	public static final int SF_READ_MODE_RGB = 0xFF90FF9F;
	public static final int SF_READ_MODE_LIGHT = 100;

	public static final int LAMP_ACTION_RGB = 0;
	public static final int LAMP_ACTION_WHITE = 1;

	public boolean onoff;
	public int r;
	public int g;
	public int b;
	public int action;

	public int modeId;

	public int l;
	public int cold;

	public LedeLampTimerInfo[] lampTimers;
	public LedeLedOnStat on_stat;

	public int LEDECtrState(int... params) {
		// With exactly one handle the native result is returned; with several, each call's result
		// is dropped and 0 is returned.
		if (params != null && params.length == 1) {
			return CLib.ClLEDECtrState(params[0], LedeLampInfo.this);
		}
		for (int handle : params) {
			CLib.ClLEDECtrState(handle, LedeLampInfo.this);
		}
		return 0;
	}

	public int rgb() {
		return Color.rgb(r, g, b);
	}

	public void setValues(int rgb, int light, int color_temp, int action) {
		setValues(rgb, light, color_temp, 0, action);
	}

	public void setValues(int rgb, int light, int color_temp, int mode_id, int action) {
		// Only the red, green and blue bytes are kept; the alpha of rgb is dropped, and rgb()
		// always rebuilds the color with full alpha.
		this.r = Color.red(rgb);
		this.g = Color.green(rgb);
		this.b = Color.blue(rgb);
		this.l = light;
		this.cold = color_temp;
		this.modeId = mode_id;
		this.action = action;
	}

	public void setReadScence() {
		this.setValues(SF_READ_MODE_RGB, SF_READ_MODE_LIGHT, 0, LAMP_ACTION_RGB);
	}

	public boolean isReadScence() {
		// Checks only the color and brightness that setReadScence stores; cold, action and mode
		// are ignored.
		if (Color.rgb(r, g, b) == SF_READ_MODE_RGB && l == SF_READ_MODE_LIGHT) {
			return true;
		}
		return false;
	}

	@Override
	public PeriodTimer[] getPeriodTimers() {
		return null;
	}

	@Override
	public PeriodTimer generatePeriodTimer() {
		return null;
	}

	@Override
	public boolean isPeriodTimer() {
		return false;
	}

	@Override
	public boolean isLedTimer() {
		return true;
	}

	@Override
	public String getTimerNextAction(Context mContext, DevInfo info) {
		return "";
	}

	// 定时功能
	@Override
	public int[] getSupportTimerSytle() {
		return new int[] { 0 };
	}

	@Override
	public DevTimer[] getTimers() {
		return lampTimers;
	}

	@Override
	public void gotoTimerEditPage(Activity actv, int handle, int index, int style) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putInt("id", index);
		bundle.putInt("style", style);
		intent.putExtras(bundle);
		intent.setClass(actv, TimerEditActivity.class);
		// Request code 255, so the result arrives in actv's onActivityResult under that code.
		actv.startActivityForResult(intent, 255);
	}

	@Override
	public DevTimer generateTimer() {
		LedeLampTimerInfo timer = new LedeLampTimerInfo();
		timer.r = r;
		timer.g = g;
		timer.b = b;
		timer.cold = cold;
		timer.l = l;
		timer.action = action;
		// Copies the current color, brightness and action, but forces mode 0. The timer is
		// scheduled enabled and on at the present local hour and minute, and it is only returned,
		// not stored or sent.
		timer.modeId = 0;
		timer.enable = true;

		Calendar cal = Calendar.getInstance();
		timer.hour = cal.get(Calendar.HOUR_OF_DAY);
		timer.minute = cal.get(Calendar.MINUTE);
		timer.onoff = true;
		return timer;
	}

	@Override
	public int refreshTimer(int handle) {
		return CLib.ClCommUdpRefreshTimer(handle);
	}

	public static LedeLampInfo findLampInfoByHandle(int handle) {
		// The phone-user flag from Config selects how the handle is looked up. A missing device,
		// missing UDP info, or device info of another class all give null.
		DevInfo info = MyUtils.getDevByHandle(handle, Config.getInstance(CLibApplication.getAppContext())
				.getAirPlugIsPhoneUser());
		if (info == null || info.com_udp_info == null || info.com_udp_info.device_info == null
				|| !(info.com_udp_info.device_info instanceof LedeLampInfo)) {
			return null;
		}
		return (LedeLampInfo) info.com_udp_info.device_info;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof LedeLampInfo)) {
			return false;
		}

		LedeLampInfo other = (LedeLampInfo) o;
		if (this == other) {
			return true;
		}

		// cold, the timers and on_stat take no part, so two lamps that differ only in those fields
		// compare equal.
		if ((this.onoff != other.onoff) || (this.r != other.r) || (this.g != other.g) || (this.b != other.b)
				|| (this.l != other.l) || (this.action != other.action) || (this.modeId != other.modeId)) {
			return false;
		}
		return true;
	}
}
