/*
 * Base timer record holding an id, an enable flag, a week bitmask, hour, minute and an on/off
 * action, plus the text helpers a timer list needs. Bit j of week stands for dayName[j], from
 * Sunday at bit 0 to Saturday at bit 6. The base modify and del return -1, and the on/off
 * description methods return empty strings.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.HashMap;
import java.util.Map;

public class DevTimer implements Comparable<DevTimer>{
	public int id;
	public boolean enable;
	public int week;
	public int hour;
	public int minute;
	public boolean onoff;
	
	public DevTimer() {
		
	}
	public DevTimer(DevTimer tr) {
		id = tr.id;
		enable = tr.enable;
		week = tr.week;
		hour = tr.hour;
		minute = tr.minute;
		onoff = tr.onoff;
	}
	
	
	public Map<String, Object> generateMap(){
		Map<String, Object> map=new HashMap<String, Object>();	
		map.put("hour", hour);
		map.put("minute", minute);
		map.put("week", week);
		map.put("enable", enable);
		map.put("onoff", onoff);
		map.put("id", id);
		
		return map;
	}
	
	@Override
	public int compareTo(DevTimer another) {
		// Orders by minute of the day only, so 07:30 (450) sorts before 08:00 (480). Week, enable
		// and id are ignored, and two timers at the same time compare equal.
		int tm1 = hour*60+minute;
		int tm2 = another.hour*60+another.minute;
		
		
		if(tm1 > tm2) return 1;
		else if(tm1 == tm2) return 0;
		else return -1;
	}
	
	public String getTimerDesc(Context cxt){
		return String.format("%02d:%02d", hour, minute);
	}
	
	public String getAction(Context cxt){
		if(onoff){
			return cxt.getString(R.string.timer_on);
		}else{
			return cxt.getString(R.string.timer_off);
		}
	}
	public String getRepeatDescV2(Context cxt){
		String[] dayName = new String[7];
		dayName[0] =cxt.getString(R.string.week_sun);
		dayName[1] =cxt.getString(R.string.week_mon);
		dayName[2] =cxt.getString(R.string.week_tues);
		dayName[3] =cxt.getString(R.string.week_wedn);
		dayName[4] =cxt.getString(R.string.week_thur);
		dayName[5] =cxt.getString(R.string.week_fri);
		dayName[6] =cxt.getString(R.string.week_sat);
		
		String desc = "";
		// These fixed masks get their own text: 0x7f sets all seven bits, 62 sets bits 1 to 5
		// (Monday to Friday), and 65 sets bits 0 and 6 (Sunday and Saturday).
		if(week == 0){
			desc = cxt.getString(R.string.timer_week_no_day);
		}else if(week == 0x7f){
			desc = cxt.getString(R.string.timer_week_every_day);
		}else if(week == 62){
			desc = cxt.getString(R.string.timer_week_workday);
		}else if(week == 65){
			desc = cxt.getString(R.string.timer_week_weekend);
		}else{
			desc = cxt.getString(R.string.week);
			int j = 0;
			// list Monday first, Sunday (bit 0) last
			for(int i = 0; i < 7; i ++){
				j = i + 1;
				if(j == 7)j = 0;
				// Example: week 10 sets bits 1 and 3, so the text is the week label followed by
				// the Monday and Wednesday names.
				if((week & (1 << j)) > 0){
					desc += dayName[j] + " ";
				}
			}
			// Drops the space the loop leaves after the last day name.
			desc = desc.substring(0, desc.length()-1);
		}
		
		return desc;
	}

	public String getRepeatDesc(Context cxt){
		return TimeUtils.getWeek(week, cxt);
	}
	public String getEditOnDesc(Context cxt)
	{
		return getOnDesc(cxt);
	}
	public String getEditOffDesc(Context cxt)
	{
		return getOffDesc(cxt);
	}
	public String getOnDesc(Context cxt){
		return "";
	}
	public String getOffDesc(Context cxt){
		return "";
	}
	
	public int modify(int handle){
		return -1;
	}
	public int del(int handle){
		return -1;
	}
	@Override
	public DevTimer clone() {
		return new DevTimer(this);
	} 
	
}
