/*
 * Holds a smart plug's state, filled in elsewhere (LED, on/off, next scheduled switch, timers,
 * power info), and implements TimerApi on top of it. The is_support_period_timer flag chooses
 * period timers or plain timers for the getters, the factory methods and the edit page that gets
 * opened. getNextTimeStr and the two getTimerNextAction methods turn the next_* fields into text
 * for the next action, based on the on/off state.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketAddTimerActivity;

public class EPlug implements TimerApi {
	public static final byte EPLUG_LED_STYLE_GREEN = 0;
	public static final byte EPLUG_LED_STYLE_RED = 1;
	
	public static final byte EPLUG_LED_STAUT_OFF = 0;
	public static final byte EPLUG_LED_STAUT_ON = 1;
	
	/**
	 * Event codes fall in 1800–1899; EBE_BEGIN and EBE_END mark the bounds.
	 */
	public static final short EBE_BEGIN = 1800;
	public static final short EBE_SET_WORK_OK = 1801;
	public static final short EBE_SET_WORK_FAULT = 1802;
	public static final short EBE_SET_TIMER_OK = 1803;
	public static final short EBE_SET_TIMER_FAULT = 1804;
	public static final short EBE_END = 1899;
	
	public boolean is_support_ctrl_led;
	public byte led_color_mode;
	public byte led_onoff;
	
	/**
	 * Flags that a scheduled off/on is pending. The next_*_day fields give days ahead: 0 adds no
	 * day text, and 1 is shown as tomorrow.
	 */
	public boolean off_effect;
	public boolean on_effect;
	public boolean on_off;
	public boolean on_off_valid;
	public int next_off_hour;
	public int next_off_min;
	public int next_on_hour;
	public int next_on_min;
	public int next_on_day;
	public int next_off_day;

	public boolean is_support_period_timer;

	public int       timer_count;
	public EPlugTimer[] timers;
	public EplugPeriodTimer[] period_timers;

	public CommElecInfo elec_info;




	@Override
	public boolean isLedTimer() {
		return false;
	}

	@Override
	public int[] getSupportTimerSytle() {
		// Styles 0 and 1 are the two timer styles offered.
		int[] style={0, 1};
		return style;
	}

	@Override
	public DevTimer[] getTimers() {
		// period_timers is returned as DevTimer[], so its element type has to be a DevTimer
		// subtype.
		if(is_support_period_timer)
			return period_timers;
		return timers;
	}

	@Override
	public PeriodTimer[] getPeriodTimers() {
		// Returns null when the plug has no period timers.
		if(is_support_period_timer)
			return period_timers;
		return null;
	}

	@Override
	public boolean isPeriodTimer() {
		return this.is_support_period_timer;
	}


	@Override
	public void gotoTimerEditPage(Activity act, int hd, int id, int style) {
		Intent intent=new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("handle", hd);
		bundle.putInt("id", id);
		bundle.putInt("style", style);
    	intent.putExtras(bundle);
    	if(isPeriodTimer())
    		intent.setClass(act, PeriodTimerEditActivity.class);
    	else
    		intent.setClass(act, SmartSocketAddTimerActivity.class);
        
		// Request code 255 identifies the result when the edit page returns.
		act.startActivityForResult(intent, 255);	
	}

	@Override
	public DevTimer generateTimer() {
		if(isPeriodTimer())
			return new EplugPeriodTimer();
		else
			return new EPlugTimer();
	}

	@Override
	public PeriodTimer generatePeriodTimer() {
		if(isPeriodTimer())
			return new EplugPeriodTimer();
		return null;
	}

	@Override
	public int refreshTimer(int id) {
		// Does nothing and always reports 0.
		return 0;
	}

	public String getNextTimeStr(Context ct) {
		// With no pending action, gives the no-task text. If the plug is on, describes the pending
		// off; if it is off, the pending on. Any other mix (on with only an on pending) gives "".
		if (!off_effect && !on_effect) {
			return ct.getString(R.string.e_plug_no_task);
		}else if (on_off && off_effect) {
			return setStr(next_off_day,next_off_hour,next_off_min,false,ct);
		}else if(!on_off && on_effect){
			return setStr(next_on_day,next_on_hour,next_on_min,true,ct);
		}else {
			return "";
		}
	}
	private String setStr(int dayCount,int hour,int min,boolean onOrOff,Context ct){
		String tmpString= String.format(ct.getString(R.string.e_plug_task_pre_format),onOrOff?ct.getString(R.string.eplug_power_on):ct.getString(R.string.eplug_power_off));
		if(dayCount == 0){
			// Example: day 2, 7:05, power-on gives the prefix, then "2", the day-later text and
			// "07:05 ".
			return tmpString+String.format("%02d:%02d ", hour,min);
		}else if(dayCount == 1){
			return tmpString+ct.getString(R.string.e_plug_task_tomorrow)+String.format("%02d:%02d ", hour,min);
		}else{
			return tmpString+dayCount+ct.getString(R.string.e_plug_task_day_later)+String.format("%02d:%02d ", hour,min);
		}
		
	}

	/**
	 * The caller picks the direction with onOrOff instead of the on_off field. A day value above 1
	 * is passed to TimeUtils.getWeekDay, not shown as a count.
	 */
	public String getTimerNextAction(Context c,boolean onOrOff) {
        if (onOrOff && off_effect) {
            String time_state = String.format("%02d:%02d",
                    next_off_hour,
                    next_off_min);
            String str = "";
            if(next_off_day != 0)
            {
                if(next_off_day == 1){
                    String tomorrow = c.getString(R.string.e_plug_task_tomorrow);
                    str += tomorrow;
                }else{
                    str += TimeUtils.getWeekDay(c, next_off_day);
                }
            }

            // In Chinese the time and state are joined directly; other languages get two spaces
            // around the time, e.g. "  08:30  " followed by the off label.
            if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                str += time_state + c.getString(R.string.state_off);
            } else {
                str += "  " + time_state + "  " + c.getString(R.string.state_off);
            }
            return str;
        }else if(!onOrOff && on_effect){
            String time_state = String.format("%02d:%02d",
                    next_on_hour,
                    next_on_min);
            String str = "";
            if(next_on_day != 0)
            {
                if(next_on_day == 1){
                    String tomorrow = c.getString(R.string.e_plug_task_tomorrow);
                    str += tomorrow;
                }else{
                    str += TimeUtils.getWeekDay(c, next_on_day);
                }
            }

            if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                str += time_state + c.getString(R.string.state_on);
            } else {
                str += "  " + time_state + "  " + c.getString(R.string.state_on);
            }
            return str;
        }else {
            return "";
        }
	}

	@Override
	public String getTimerNextAction(Context c, DevInfo dinfo) {
		// dinfo is only null-checked; the direction comes from this plug's own on_off field.
		if (dinfo == null) {
			return "";
		}
		if (on_off && off_effect) {
			String time_state = String.format("%02d:%02d", next_off_hour,
					next_off_min);
			String str = "";
			if(next_off_day != 0)
			{
				if(next_off_day == 1){
					String tomorrow = c.getString(R.string.e_plug_task_tomorrow);
					str += tomorrow;
				}else{
					str += TimeUtils.getWeekDay(c, next_off_day);
				}
			}

			if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
				str += time_state + c.getString(R.string.state_off);
			} else {
				str += "  " + time_state + "  " + c.getString(R.string.state_off);
			}
			return str;
		}else if(!on_off && on_effect){
			String time_state = String.format("%02d:%02d", next_on_hour,
					next_on_min);
			String str = "";
			if(next_on_day != 0)
			{
				if(next_on_day == 1){
					String tomorrow = c.getString(R.string.e_plug_task_tomorrow);
					str += tomorrow;
				}else{
					str += TimeUtils.getWeekDay(c, next_on_day);
				}
			}

			if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
				str += time_state + c.getString(R.string.state_on);
			} else {
				str += "  " + time_state + "  " + c.getString(R.string.state_on);
			}
			return str;
		}else {
			return "";
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean b = false;
		if (o!=null && o instanceof EPlug) {
			EPlug t = (EPlug)o;
			// Two plugs are equal when their on_off values match; no other field is compared.
			if (this==t || this.on_off == t.on_off) {
				b = true;
			}
		}
		return b;
	}
}
