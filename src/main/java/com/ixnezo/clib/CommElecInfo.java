/*
 * Implements ElecApi for a socket with electricity metering. The public fields are filled
 * externally; the getters expose them only when is_support_elec_info is set. The setters forward
 * the handle and values to CLib UDP calls and return CLib's result codes. gotoElecMonthPage opens
 * the monthly electricity screen only when valid daily data exists.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.typeapis.ElecApi;
import com.galmevo.eplug.JnbInterElecMonthActivity;

/**
 *	通用电量插座电量计算信息
 */
public class CommElecInfo implements ElecApi
{
	
	public boolean	is_support_elec_info;
	
	public ElecStatInfo elec_stat_info;
	public ElecDaysStatInfo elec_days_info;
	public ElectItemInfo total_elec;
	public ElectItemInfo period_elec;
	public ElectItemInfo last_on_elec;
	
	
	public int current_power;
	public int current_mil_power;
	
	@Override
	public int getCurPower()
	{
		// A non-zero milli-unit reading takes precedence; otherwise whole units are scaled by
		// 1000, so current_power 15 gives 15000.
		if (0 != current_mil_power) return current_mil_power;
		return current_power * 1000;
	}
	
	@Override
	public ElecStatInfo getElecStatInfo()
	{
		// Returns null when metering is unsupported, so callers must null-check this and the other
		// getters.
		if (!is_support_elec_info) return null;
		return elec_stat_info;
	}
	
	@Override
	public ElecDaysStatInfo getElecDaysInfo()
	{
		// Needs three things: support, a non-null daily block and its is_info_valid flag; if any
		// is missing, the result is null.
		if (!is_support_elec_info || elec_days_info == null
				|| !elec_days_info.is_info_valid)
		{
			return null;
		}
		return elec_days_info;
	}
	
	@Override
	public ElectItemInfo getTotalElec()
	{
		if (!is_support_elec_info) return null;
		return total_elec;
	}
	
	@Override
	public ElectItemInfo getPeriodElec()
	{
		if (!is_support_elec_info) return null;
		return period_elec;
	}
	
	@Override
	public ElectItemInfo getLastOnElec()
	{
		if (!is_support_elec_info) return null;
		return last_on_elec;
	}
	
	@Override
	public int getElecValueByMonth(int type, int month)
	{
		// Month is used directly as an array index, and any month above 12 gives 0. Type 1 reads
		// peak, 2 reads valley, and any other type reads normal. Unlike the getters, this does not
		// check support, so elec_stat_info must be non-null here.
		if (month > 12) return 0;
		if (type == 1) return elec_stat_info.month_peak[month];
		else if (type == 2) return elec_stat_info.month_valley[month];
		else return elec_stat_info.month_normal[month];
	}
	
	@Override
	public int setPeakTime(int handle, int start_min, int end_min)
	{
		// Each setter returns CLib's result code for the given device handle unchanged.
		return CLib.ClCommUdpSetPeakTime(handle, start_min, end_min);
	}
	
	@Override
	public int setValleyTime(int handle, int start_min, int end_min)
	{
		return CLib.ClCommUdpSetValleyTimer(handle, start_min, end_min);
	}
	
	@Override
	public int setPeakPrice(int handle, int price)
	{
		return CLib.ClCommUdpSetPeakPrice(handle, price);
	}
	
	@Override
	public int setValleyPrice(int handle, int price)
	{
		return CLib.ClCommUdpSetValleyPrice(handle, price);
	}
	
	@Override
	public int setFlatPrice(int handle, int price)
	{
		return CLib.ClCommUdpSetFlatPrice(handle, price);
	}
	
	@Override
	public int refreshElecInfo(int handle)
	{
		return CLib.ClCommUdpRefreshElecInfo(handle);
	}
	
	@Override
	public int clearElecInfo(int handle, int type)
	{
		return CLib.ClCommUdpClearElecStatInfo(handle, type);
	}
	
	@Override
	public void gotoElecMonthPage(Activity context, int handle, int year,
			int month)
	{
		// Same guard as getElecDaysInfo; when it fails, the method returns without opening
		// anything.
		if (!is_support_elec_info || elec_days_info == null
				|| !elec_days_info.is_info_valid) return;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The target activity receives handle, year and month as Bundle extras under these exact
		// keys.
		bundle.putInt("handle", handle);
		bundle.putInt("year", year);
		bundle.putInt("month", month);
		intent.putExtras(bundle);
		intent.setClass(context, JnbInterElecMonthActivity.class);
		context.startActivity(intent);
	}
	
}
