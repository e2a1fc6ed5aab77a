/*
 * Holds one device's state as filled in from the native layer, with one support flag per feature,
 * and turns that state into answers for the electricity and timer screens. Each setter and refresh
 * call passes a handle straight to a CLib native method and returns its result code. The getters
 * then read the public fields, and the electricity getters return null whenever
 * is_suppport_elec_stat is false. The timer methods first check whether device_info is a
 * LedeLampInfo and, if so, hand the call to it; otherwise is_support_period_timer picks between
 * period and plain timers. The navigation methods put the handle into a Bundle and start the
 * matching activity.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketAddTimerActivity;
import com.galmevo.eplug.JnbInterElecMonthActivity;

public class CommUdpInfo implements ElecApi,TimerApi{

	public CommApConfig ap_config;
	public CommWanConfig wan_config;
	public CommDhcpConfig dhcp_Config;
	public int current_power;
	public CommTimerInfo comm_timer;
	public CommDevHistoryInfo dev_history;
	public DevErrInfo dev_err_info;
	public ElecStatInfo elec_stat_info;
	public ElecDaysStatInfo elec_days_info;
	public Line24Hour humi_line;
	public Line24Hour room_temp_line;
	public short elec_ajust_value;
	public short env_temp_ajust_value;
	public short env_room_temp_high;
	public short env_room_temp_low;
	public byte temp_alarm_max;
	public byte temp_alarm_min;
	public byte temp_humidity;
	public byte room_temp;
	public boolean support_lanusers_manage;
	public int is_all_data_update;
	public int is_lan_connect;
	public ElectItemInfo last_on_elec;
	public ElectItemInfo total_elec;
	public ElectItemInfo period_elec;
	public int ext_type;
	public int sub_type;
	public ShortcutPower shortcuts_onoff;
	public TimerInfo timer_info;
	public byte boot_temp;
	public Object device_info;//各设备信息，可强转成各自类型
	public byte child_lock_value;
	public boolean is_system_info_valid,is_stat_info_valid;
	public boolean enable;
	public AcTempCtrl tac;
	public boolean has_utc_temp_ctrl_data;
	public byte dev_wifi_state;
	
	public int temp_curve_len;
	public AcTempCurve[] temp_curve;
	public boolean has_utc_temp_curve_data;
	public boolean has_recv_flag_pkt;
	public LanUserManage lum_info;
	public boolean repeat_onoff;
	public int cur_milli_power;
	
	public boolean is_support_ap_config;
	public boolean is_support_la;
	public boolean is_support_rc;
	
	public boolean is_support_public_child_lock;
	public boolean is_suppport_elec_stat;
	public boolean is_support_room_temp_ajust;
	public boolean is_support_wan_config;
	public boolean is_support_dhcp_server;
	public boolean is_support_elec_ajust;
	public boolean is_support_boot_temp;
	public boolean is_support_upgrade_self;
	public boolean is_support_public_smart_on;
	public boolean is_support_dev_history;
	public boolean is_support_utc_temp_curve;
	public boolean is_support_period_timer;
	public boolean is_support_dev_err_info;
	public boolean is_support_repeat;
	public boolean is_support_dev_wifi_state;
	public boolean is_support_public_temp_alarm;
	public boolean is_support_public_shortcuts_onoff;
	public boolean is_support_dev_restory_factory;
	public boolean is_support_dev_set_wifi_param;
	public boolean is_support_public_utc_temp_ac_ctrl;
	public boolean smart_on;
	public boolean temp_alarm_onoff;

	public int refreshData(int handle) {
		return CLib.ClCommUdpRefreshDevAllInfo(handle);
	}
	/**
	 * Returns power in the finer unit. It uses cur_milli_power when that is non-zero, and
	 * otherwise scales current_power by 1000, so current_power 25 with cur_milli_power 0 gives
	 * 25000. A real reading of 0 in cur_milli_power falls through to current_power.
	 */
	public int getCurPower() {
		if(cur_milli_power != 0){
			return cur_milli_power;
		}else{
			return current_power*1000;
		}
	}
	/**
	 * Each electricity getter returns null when the device lacks electricity statistics, so
	 * callers must check for null before reading fields.
	 */
	public ElectItemInfo getTotalElec() {
		if(!is_suppport_elec_stat)return null;
		return total_elec;
	}
	public ElectItemInfo getPeriodElec() {
		if(!is_suppport_elec_stat)return null;
		return period_elec;
	}
	public ElectItemInfo getLastOnElec() {
		if(!is_suppport_elec_stat)return null;
		return last_on_elec;
	}
	public ElecStatInfo getElecStatInfo() {
		if(!is_suppport_elec_stat)return null;
		return elec_stat_info;
	}
	public ElecDaysStatInfo getElecDaysInfo() {
		// Besides the support flag, the per-day data must exist and be marked valid, or the result
		// is null; this is the same condition gotoElecMonthPage checks.
		if(!is_suppport_elec_stat || elec_days_info==null || !elec_days_info.is_info_valid)return null;
		
		return elec_days_info;
	}
	/**
	 * Type 1 reads month_peak, type 2 reads month_valley, and any other type falls through to
	 * month_normal. Month is used directly as the array index, and any month above 12 returns 0
	 * without touching elec_stat_info.
	 */
	public int getElecValueByMonth(int type, int month) {
		if(month > 12) return 0;
		else if(type == 1) return elec_stat_info.month_peak[month];
		else if(type == 2) return elec_stat_info.month_valley[month];
		return elec_stat_info.month_normal[month];
	}
	
	public int setPeakTime(int handle, int start_time, int end_time){
		return CLib.ClCommUdpSetPeakTime(handle, start_time, end_time);
	}
	public int setValleyTime(int handle, int start_time, int end_time){
		return CLib.ClCommUdpSetValleyTimer(handle, start_time, end_time);
	}
	public int setPeakPrice(int handle, int price){
		return CLib.ClCommUdpSetPeakPrice(handle, price);
	}
	public int setValleyPrice(int handle, int price){
		return CLib.ClCommUdpSetValleyPrice(handle, price);
	}
	public int setFlatPrice(int handle, int price){
		return CLib.ClCommUdpSetFlatPrice(handle, price);
	}
	public int refreshElecInfo(int handle){
		return CLib.ClCommUdpRefreshElecInfo(handle);
	}
	public int clearElecInfo(int handle, int type){
		return CLib.ClCommUdpClearElecStatInfo(handle, type);
	}
	/**
	 * Opens the monthly page only when statistics are supported and the per-day data is present
	 * and valid.
	 */
	public void gotoElecMonthPage(Activity activity, int handle, int year, int month){
		if(is_suppport_elec_stat && elec_days_info != null && elec_days_info.is_info_valid) {				//插座读电页面
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putInt("handle", handle);
			b.putInt("month", month);
			b.putInt("year",year);
			i.putExtras(b);
			// When the condition above fails the method does nothing: no page opens and the caller
			// gets no signal.
			i.setClass(activity, JnbInterElecMonthActivity.class);
			activity.startActivity(i);
		}
	}
	
	/**
	 * Builds a new two-element array on every call, so a caller may change it without affecting
	 * later calls.
	 */
	public int[] getSupportTimerSytle(){
		int[] styles = {0,1};
		return styles;
	}
	/**
	 * A LedeLampInfo in device_info answers on its own. Otherwise the result is null until
	 * timer_info is loaded, and devices that support period timers get the period_timers array
	 * instead of the plain timers.
	 */
	public DevTimer[] getTimers() {
		if(device_info !=null && device_info instanceof LedeLampInfo){
			return ((LedeLampInfo)device_info).getTimers();
		}
		
		if(timer_info == null)
			return null;
		if(is_support_period_timer){
			return timer_info.period_timers;
		}else{
			return timer_info.timers;
		}
	}
	/**
	 * Unlike getTimers, this returns null rather than the plain timers when period timers are not
	 * supported.
	 */
	public PeriodTimer[] getPeriodTimers() {
		if(device_info !=null && device_info instanceof LedeLampInfo){
			return ((LedeLampInfo)device_info).getPeriodTimers();
		}
		if(timer_info == null)
			return null;
		if(is_support_period_timer){
			return timer_info.period_timers;
		}else{
			return null;
		}
	}
	public boolean isPeriodTimer() {
		if(device_info !=null && device_info instanceof LedeLampInfo){
			return ((LedeLampInfo)device_info).isPeriodTimer();
		}

		return is_support_period_timer;
	}
	/**
	 * Only a LedeLampInfo can answer true; every other device gives false.
	 */
	public boolean isLedTimer(){
		if(device_info !=null && device_info instanceof LedeLampInfo){
			return ((LedeLampInfo)device_info).isLedTimer();
		}
		return false;
	}
	/**
	 * The extras carry handle, id and style, and isPeriodTimer chooses the editor. The request
	 * code 255 lets the calling activity match the result when it comes back.
	 */
	public void gotoTimerEditPage(Activity activity, int handle, int id, int style) {
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putInt("handle", handle);
		b.putInt("id", id);
		b.putInt("style", style);
		i.putExtras(b);
		
		if(isPeriodTimer()){
			i.setClass(activity, PeriodTimerEditActivity.class);
		}else{
			i.setClass(activity, SmartSocketAddTimerActivity.class);
		}
		
		activity.startActivityForResult(i, 255);
	}
	/**
	 * Keeps the new timer's class in step with isPeriodTimer: UdpPeriodTimer for period-timer
	 * devices and UdpTimer otherwise, unless a LedeLampInfo builds its own.
	 */
	public DevTimer generateTimer() {
		if(device_info !=null && device_info instanceof LedeLampInfo){
			return ((LedeLampInfo)device_info).generateTimer();
		}
		if(isPeriodTimer()){
			return new UdpPeriodTimer();
		}else{
			return new UdpTimer();
		}
	}
	public PeriodTimer generatePeriodTimer() {
		if(device_info !=null && device_info instanceof LedeLampInfo){
			return ((LedeLampInfo)device_info).generatePeriodTimer();
		}
		if(isPeriodTimer()){
			return new UdpPeriodTimer();
		}else{
			return null;
		}
	}
	
	
	/**
	 * Both static helpers forward to the RF timer natives with a fixed last argument of 1.
	 */
	public static int ClCommTimerSet(int handle, CommTimer tm) {
		return CLib.ClRfTimerSet(handle, tm, 1);
	}
	
	public static int ClCommTimerDel(int handle, byte id) {
		return CLib.ClRfTimerDel(handle, id, 1);
	}
	/**
	 * Builds a day prefix, an "HH:mm" time and an action word for the next timer event. The
	 * device's WuDev type, looked up through ShareData, gives the power state. State 0 with
	 * off_effect set describes the next off time, and state 1 with on_effect set describes the
	 * next on time. Every other case returns an empty string, as does a missing timer_info,
	 * devInfo or type class.
	 */
	public String getTimerNextAction(Context cxt, DevInfo devInfo){
		String week_str = "";
		String time_str = "";
		String action_str = "";
		if(timer_info == null || devInfo == null) return "";
		WuDev devTypeClass=ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
		if(devTypeClass == null)
			return "";
		int on_off = 0;
		on_off =devTypeClass.getPowerStat(devInfo);
		if(on_off == 0 && timer_info.off_effect){
			time_str = String.format("%02d:%02d", timer_info.next_off_hour, timer_info.next_off_min);
			// A day offset of 0 adds no day text, 1 adds the tomorrow string, and any other value
			// goes to TimeUtils.getWeekDay. For example, next_off_day 0 at 7:05 gives "07:05"
			// followed by the power-off string.
			if(timer_info.next_off_day != 0){
				if(timer_info.next_off_day == 1)
					week_str = cxt.getString(R.string.e_plug_task_tomorrow);
				else
					week_str = TimeUtils.getWeekDay(cxt, timer_info.next_off_day);
			}
			action_str = cxt.getString(R.string.timer_poweroff);
		}else if(on_off == 1 && timer_info.on_effect){
			time_str = String.format("%02d:%02d", timer_info.next_on_hour, timer_info.next_on_min);
			if(timer_info.next_on_day != 0){
				if(timer_info.next_on_day == 1)
					week_str = cxt.getString(R.string.e_plug_task_tomorrow);
				else
					week_str = TimeUtils.getWeekDay(cxt, timer_info.next_on_day);
			}
			action_str = cxt.getString(R.string.timer_poweron);
		}else{
			return "";
		}
		return week_str+time_str+action_str;
	}
	@Override
	public int refreshTimer(int handle) {
		return CLib.ClCommUdpRefreshTimer(handle);
	}
	
	
}
