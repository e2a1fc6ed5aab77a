/*
 * Weekly period timer with a start time and a duration in minutes. It derives the end time,
 * formats start and end as HH:mm, and detects clashes between two timers on shared weekdays,
 * including the part of a timer that runs past midnight into the next day. Conflict checks combine
 * the private same-day range test with weekday bit masks.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.TimerDaySelectActivity;

public class PeriodTimer extends DevTimer{
	public static final int OFF_TIMER_DISABLE = 0xFFFF;
	public static final int CONFLICT_NONE = 0;
	public static final int CONFLICT_SAME = 1;
	public static final int CONFLICT_OVERLAP = 2;	//重叠
	public static final int CONFLICT_SELFT = 3;

	public int scene_id;
	public int duration;
	//定时所实现的具体设备功能定义扩展数据类型定义,
	//能实现多个设备的多种功能的定义，返回扩展类型值用于区分不同的定时功能
	public int ext_data_type;

	public static final int PT_EXT_DT_QPCP = 1;
	public static final int PT_EXT_DT_808 = 2;
	public static final int PT_EXT_DT_101_OEM = 3;
	public static final int PT_EXT_DT_QP_POT = 4;
	public static final int PT_EXT_DT_QP_PBJ = 5;
	public static final int PT_EXT_DT_HX_YSH = 6;

	public PeriodTimer() {
		// to do nothing
	}

	public PeriodTimer(PeriodTimer src){
		copyData(src);
	}

	/**
	 * Copies only the timing fields, so scene_id and ext_data_type keep this object's own values.
	 */
	public void copyData(PeriodTimer src){
		this.id = src.id;
		this.hour = src.hour;
		this.minute = src.minute;
		this.enable = src.enable;
		this.onoff = src.onoff;
		this.week = src.week;
		this.duration = src.duration;
	}

	/**
	 * Example: 23:50 with duration 20 gives (23 + 70/60) % 24 = 0 and minute 70 % 60 = 10, so the
	 * off time is 00:10. With onoff false, the end equals the start.
	 */
	public int getOffHour() {
		if (onoff) {
			return (hour + (minute + duration) / 60) % 24;
		} else {
			return hour;
		}
	}

	public int getOffMin() {
		if (onoff) {
			return (minute + duration) % 60;
		} else {
			return minute;
		}
	}
	@Override
	public String getTimerDesc(Context cxt){
		return String.format("%02d:%02d - %02d:%02d", hour, minute, getOffHour(), getOffMin());
	}

	/**
	 * 获取定时执行时间。如为整点，则返回HH:00
	 */
	public String getOnTimeDesc(){
		return String.format("%02d:%02d", hour, minute);
	}

	public String getOffTimeDesc(){
		return String.format("%02d:%02d", getOffHour(), getOffMin());
	}

	public String getPeriodEditOnDesc(Context cxt){
		return "";
	}

	public String getPeriodEditOffDesc(Context cxt){
		return "";
	}


	/**
	 * Ranges are minutes from midnight with inclusive ends, so touching ranges clash: 08:00 for 60
	 * (480–540) against 09:00 for 30 (540–570) is an overlap. Equal starts give SAME only if the
	 * durations match too.
	 */
	private int checkConflictSameDay(PeriodTimer timer) {
		int this_start_min = hour * 60 + minute;
		int this_end_min = this_start_min + duration;
		int that_start_min = timer.hour * 60 + timer.minute;
		int that_end_min = that_start_min + timer.duration;

		if (hour == timer.hour && minute == timer.minute){
			if (duration == timer.duration){
				return CONFLICT_SAME;
			} else {
				return CONFLICT_OVERLAP;
			}
		} else if ((this_start_min >= that_start_min && this_start_min <= that_end_min)
				|| (this_end_min >= that_start_min && this_end_min <= that_end_min)
				|| (this_start_min <= that_start_min && this_end_min >= that_end_min)) {
			return CONFLICT_OVERLAP;
		}

		return CONFLICT_NONE;
	}

	/**
	 * Ending exactly at midnight counts as crossing: 23:00 plus 60 minutes reaches 1440.
	 */
	public boolean isCrossDay() {
		int min=hour*60+minute;
		//结束时间超过明天零点
		return min+duration>=24*60;
	}
	/**
	 * 检查定时冲突
	 *<br>  冲突有如下三种情况：
	 *<br>  1、定时时间相同：同一天的开始时间和持续时间都相同之时为相同
	 *<br>  2、定时时间重叠：同一天的开始时间或持续时间有任何重叠
	 *<br>  3、跨天的定时与下一天的定时重叠的
	 * 
	 * 
	 * @param timer 待比较的另一个定时
	 * @return 返回值如下：
	 *<br>  0： 无冲突
	 *<br>  1： 定时时间相同
	 *<br>  2： 定时时间重叠
	 */
	public int checkConflict(PeriodTimer timer) {
		int rt = CONFLICT_NONE;
		int anotherWeek;
		// The same-day test runs when the timers share a weekday bit or both have no weekday bits
		// set.
		if ((week & timer.week) != 0 || (week == 0 && timer.week == 0)) {
			rt = checkConflictSameDay(timer);
			if (rt != 0) {
				return rt;
			}
		}

		// 某个定时跨天的情况。每周一所指的是周日的晚上。
		anotherWeek = (week & TimerDaySelectActivity.satBit) != 0 ? ((week << 1) | 1) : (week << 1);
		if ((anotherWeek & timer.week) != 0 && isCrossDay()) {
			PeriodTimer timerTmp = new PeriodTimer();
			timerTmp.hour = 0;
			timerTmp.minute = 0;
			// The spill becomes a timer starting at 00:00: 23:00 for 120 minutes leaves 60
			// minutes, covering 00:00–01:00. Any clash here, even an exact match, reports OVERLAP.
			timerTmp.duration = hour * 60 + minute + duration - 24 * 60;
			rt = timerTmp.checkConflictSameDay(timer);
			if (rt != 0) {
				return CONFLICT_OVERLAP;
			}
		}

		// The same check with roles swapped, for the other timer spilling into this one's days.
		anotherWeek = (timer.week & TimerDaySelectActivity.satBit) != 0 ? ((timer.week << 1) | 1) : (timer.week << 1);
		if ((anotherWeek & week) != 0 && timer.isCrossDay()) {
			PeriodTimer timerTmp = new PeriodTimer();
			timerTmp.hour = 0;
			timerTmp.minute = 0;
			timerTmp.duration = timer.hour * 60 + timer.minute + timer.duration - 24 * 60;
			rt = timerTmp.checkConflictSameDay(this);
			if (rt != 0) {
				return CONFLICT_OVERLAP;
			}
		}

		return rt;
	}

	/**
	 *
	 * @return 0 ok. 3 持续时间为0
	 */
	public int check() {
		if (duration == 0) {
			return 3;
		} else {
			return 0;
		}

	}

	@Override
	public int del(int id) {
		return -1;
	}

	@Override
	public int modify(int id) {
		return -1;
	}

}
