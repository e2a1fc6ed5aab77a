package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds a device's timer state: the next on, off, temperature-start and temperature-finish
 * executions, plus the timers as an array or a list. getTimerList prefers the array.
 * getTimerNextAction builds localized text for the next switch, depending on the current on/off
 * state.
 */
public class CommTimerInfo
{
    public static final int SF_MAX_COMMTIMERS = 32;
	public CommTimerExec next_on;
	public CommTimerExec next_off;
	public CommTimerExec next_temp_start;
	public CommTimerExec next_temp_finish;
	public CommTimer[] timer;
	public byte max_timer_count;
	public ArrayList<CommTimer> timers;
	
	public ArrayList<CommTimer> getTimerList()
	{
		// With a null or empty array, returns the timers list itself, which may be null. Otherwise
		// it returns a new list copied from the array, so editing that list does not change the
		// array.
		if(timer == null || timer.length == 0) return timers;
		ArrayList<CommTimer> arrayList = new ArrayList<CommTimer>(timer.length);
		for(CommTimer info : timer)
		{
			arrayList.add(info);
		}
		return arrayList;
	}
	/**
	 * 
	 * @param is_on 当前是否为开，为开时描述下次关，否则描述下次开
	 * @return
	 */
	public String getTimerNextAction(Context ctx, boolean is_on)
	{
		String str, week, time, onoff;
		str = week = time = onoff ="";
		
		// When on, describes the next off; when off, the next on. The chosen exec must be
		// non-null. If it is not next_valid, all parts stay empty.
		if(is_on && next_off.next_valid)
		{
			time = String.format(" %02d:%02d", next_off.next_hour, next_off.next_min);
			// next_day 0 adds no day label, 1 gives "tomorrow", and other values are named by
			// TimeUtils.getWeekDay.
			if(next_off.next_day != 0)
			{
				if(next_off.next_day == 1)
				{
					week = ctx.getString(R.string.e_plug_task_tomorrow);
				}
				else
				{
					week= TimeUtils.getWeekDay(ctx, next_off.next_day);
				}
				
			}
			
			onoff = ctx.getString(R.string.state_off);
			
		}
		else if(!is_on && next_on.next_valid)
		{
			time = String.format(" %02d:%02d", next_on.next_hour, next_on.next_min);
			if(next_on.next_day != 0)
			{
				if(next_on.next_day == 1)
				{
					week = ctx.getString(R.string.e_plug_task_tomorrow);
				}
				else
				{
					week= TimeUtils.getWeekDay(ctx, next_on.next_day);
				}
			}
			onoff = ctx.getString(R.string.state_on);
			
		}
		// Chinese text is joined without spaces, as in "tomorrow 07:30 off" run together. Other
		// languages put two spaces between parts, so an empty result there is four spaces.
		boolean isZh =LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH);
		if(isZh)
		{
			str=week+time+onoff;
		}
		else
		{
			str=week+"  "+time +"  "+onoff;
		}
		return str;
	}
	@Override
	public String toString()
	{
		return "CommTimerInfo [next_on=" + next_on + ", next_off=" + next_off + ", next_temp_start="
				+ next_temp_start + ", next_temp_finish=" + next_temp_finish + ", timer="
				+ Arrays.toString(timer) + "]";
	}
	
}
