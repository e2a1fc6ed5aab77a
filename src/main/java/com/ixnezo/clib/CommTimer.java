/*
 * Models a device timer with a start hour and minute, a weekday bitmask, an enable flag, a
 * duration in minutes and an optional extension object. Constructors derive defaults from the
 * current clock, and compareTo orders timers by time of day. The helpers build localized list and
 * repeat texts and derive the end time from start plus duration. del sends only the id to CLib,
 * while modify sends the whole object. The temperature and mode hooks return 0 or do nothing here;
 * subclasses override them.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 通用定时器<br/>
 * 具有类型{@link #TYPE_ON},{@link #TYPE_OFF}<br/>
 * 注意可以设置定时器所带的扩展信息，例如繁米指令
 */
public class CommTimer implements Comparable<CommTimer>
{
	/** 开定时器 */
	public static final byte UT_TYPE_ON = 0x01;
	/** 关定时器 */
	public static final byte UT_TYPE_OFF = 0x02;
	/** 周期开关 电源插座*/
	public static final byte UT_TYPE_PERIOD_ONOFF = 0x3;
	/** 高级定时器 */
	public static final byte UT_TYPE_ADVANCE_TIMER = 0x4;
	/** 高级开定时器 电源插座*/
	public static final byte UT_TYPE_ON_ADVANCE_TIMER = 0x5;
	
	
	
	/** 开类型 */
	public static final int TYPE_ON=0x01;
	/** 关类型 */
	public static final int TYPE_OFF=0x02;
	/** 周期开关 */
	public static final int TYPE_PERIOD_ONOFF=0x03;
	/** 周期温度恒温 */
	public static final int TYPE_PERIOD_CONSTANT_TEMP = 0x04;
	/** 周期温度曲线 */
	public static final int TYPE_PERIOD_TEMP_CURVE = 0x05;
	/**
	 * 自动编号
	 */
	public byte	id;
	/**
	 * 定时器是否启用
	 */
	public boolean enable;
	/**
	 * 定时器类型： 开/关
	 */
	public byte type;
	/**
	 * 小时
	 */
	public byte hour;
	/**
	 * 分钟
	 */
	public byte min;
	/**
	 * 每周星期几启用 按位表示，周日为bit0 周一为bit1 周一到周日为1111111
	 */
	public byte week;
	/** 周期性定时器的定时长短 */
	public short duration;
	
	/** 扩展信息:具体的扩展信息由具体的扩展信息类约定*/
	public Object extInfo;
	
	public CommTimer()
	{
		super();
	}
	
	public CommTimer(int type)
	{
		// For TYPE_OFF, the timer starts one hour from now, with duration 0 and enable left false.
		// At 23:30, for example, Calendar rolls the time over to 00:30. Any other type uses the
		// current time, enable true and duration 60. The type argument is not stored in the type
		// field.
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		if (type == CommTimer.TYPE_OFF)
		{// 关定时器
			duration = 0;
			Date nextDate = calendar.getTime();
			nextDate.setTime(nextDate.getTime() + 60 * 60 * 1000);
			calendar.setTime(nextDate);
			hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
			min = (byte) calendar.get(Calendar.MINUTE);
			
		}
		else
		{// 开或周期定时器
			hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
			min = (byte) calendar.get(Calendar.MINUTE);
			enable = true;
			duration = 60;
		}
	}
	
	public CommTimer(CommTimer timer)
	{
		this.id = timer.id;
		this.enable = timer.enable;
		this.type = timer.type;
		this.hour = timer.hour;
		this.min = timer.min;
		this.week = timer.week;
		this.duration = timer.duration;
		// extInfo is deep-copied only when it is a CommTimerExtZykt; any other extension is left
		// null in the copy.
		if (timer.extInfo != null && timer.extInfo instanceof CommTimerExtZykt)
		{
			this.extInfo = new CommTimerExtZykt((CommTimerExtZykt)timer.extInfo);
		}
	}
	
	@Override
	public int compareTo(CommTimer another)
	{
		// Compares minutes since midnight, so 07:05 becomes 425. Week, enable and id are ignored,
		// and equal times compare as 0.
		int lvalue = this.hour * 60 + this.min;
		int rvalue = another.hour * 60 + another.min;
		if (lvalue > rvalue) return 1;
		if (lvalue == rvalue) return 0;
		return -1;
	}
	
	/**
	 * 获取定时器列表时定时器开描述会换行显示
	 * 
	 * @param ctx
	 * @return
	 */
	public String getListTimerOnDesc(Context ctx)
	{
		if (type != UT_TYPE_ON && type != UT_TYPE_ON
				&& type != UT_TYPE_PERIOD_ONOFF)
		{
			// For types other than on and period on/off, a CommTimerExtZykt extension appends its
			// mode and temperature to the text.
			if (extInfo != null && extInfo instanceof CommTimerExtZykt)
			{
				CommTimerExtZykt zykt = (CommTimerExtZykt) extInfo;
				return " " + ctx.getString(R.string.plug_power_on) + " " + zykt.getModeName(ctx) + " " + zykt.getTempStr(ctx);
			}
			return " " + ctx.getString(R.string.timer_poweron);
		}
		else
		{
			return " " + ctx.getString(R.string.plug_power_on);
		}
	}
	
	/**
	 * 获取定时器具体的描述
	 * 
	 * @param ctx
	 * @return
	 */
	public String getTimerDesc(Context ctx)
	{
		// Zero-pads the start time, so hour 7 and min 5 give "07:05".
		return String.format("%02d:%02d", hour, min);
	}
	/**
	 * 删除定时器
	 * @param cmd_opt
	 * @param handle
	 * @return
	 */
	public int del(int cmd_opt,int handle)
	{
		return CLib.ClRfTimerDel(cmd_opt, id, handle);
	}
	/**
	 * 修改定时器
	 * @param cmd_opt
	 * @param handle
	 * @return
	 */
	public int modify(int cmd_opt,int handle)
	{
		return CLib.ClRfTimerSet(cmd_opt, this, handle);
	}
	/**
	 * 开定时器描述
	 * @param ctx
	 * @return
	 */
	public String getOnDesc(Context ctx)
	{
		return " " + ctx.getString(R.string.timer_poweron);
	}
	/**
	 * 关定时器描述
	 * @param ctx
	 * @return
	 */
	public String getOffDesc(Context ctx)
	{
		return " " + ctx.getString(R.string.timer_poweroff);
	}
	/**
	 * 获取定时器关描述
	 * @param ctx
	 * @return
	 */
	public String getOffTimeDesc(Context ctx)
	{
		// Formats the end time, so a 23:30 start with duration 90 gives "01:00".
		return String.format("%02d:%02d", getOffHour(), getOffMin());
	}
	/**
	 * 通用定时器重复描述
	 * @param ctx
	 * @return
	 */
	public String getRepeatDescV2(Context ctx)
	{
		String desc;
		// Indexed by bit number, with Sunday at index 0 to match the week bitmask.
		String[] week_list = { ctx.getString(R.string.week_sun), ctx.getString(R.string.week_mon),
				ctx.getString(R.string.week_tues), ctx.getString(R.string.week_wedn),
				ctx.getString(R.string.week_thur), ctx.getString(R.string.week_fri), ctx.getString(R.string.week_sat), };
		if (week == 0)
		{
			desc = ctx.getString(R.string.timer_week_no_day);
		}
		else
		{
			// 0x7F sets all seven bits, 0x3E sets bits 1–5 (Monday to Friday), and 0x41 sets bits
			// 0 and 6 (Sunday and Saturday).
			if (week == 0x7F)
			{
				desc = ctx.getString(R.string.timer_week_every_day);
			}
			else if(week == 0x3E)
			{// 周一到周五
				desc = ctx.getString(R.string.timer_week_workday);
			}
			else if(week == 0x41)
			{// 周六，周日
				desc = ctx.getString(R.string.timer_week_weekend);
			}
			else
			{
				desc = ctx.getString(R.string.week);
				// Walks Monday to Saturday, then Sunday (j = 6 maps to bit 0), so Sunday is listed
				// last. For example, 0x05 (bits 0 and 2) lists Tuesday, then Sunday.
				for (int j = 0, i = 0; j < 7; j++)
				{
					i = j + 1;
					if (i == 7) i = 0;
					if ((week & (1 << i)) > 0)
					{
						desc += week_list[i] + " ";
					}
				}
				// Drops the space appended after the last listed day.
				desc = desc.substring(0, desc.length() - 1);
			}
		}
		return desc;
	}
	
	/**
	 * 通用定时器重复描述
	 * 
	 * @param ctx
	 * @return
	 */
	public String getRepeatDesc(Context ctx)
	{

		return TimeUtils.getWeek(week, ctx);
	}
	/**
	 * 获取开定时器的关小时
	 * @return
	 */
	public int getOffHour()
	{
		// Carries overflow minutes into hours and wraps at 24. Hour 23, min 30 and duration 90
		// give (23 + 120/60) % 24 = 1.
		return (hour + (duration + min) / 60) % 24;
				
	}
	/**
	 * 获取关定时器的关分钟
	 * @return
	 */
	public int getOffMin()
	{
		// With the same example, (30 + 90) % 60 = 0; whole hours gained are counted in getOffHour.
		return (min + duration) % 60;
	}
	
	/**
	 * 定时结束时间是否跨天
	 * 
	 * @return
	 */
	public boolean isCrossDay()
	{
		// 1440 is the number of minutes in a day, so an end exactly at midnight also counts as
		// crossing the day.
		if (hour * 60 + min + duration >= 1440) { return true; }
		return false;
	}
	
	/**
	 * 定时器的操作
	 * 
	 * @return
	 */
	public String getAction(Context ctx)
	{
		// TYPE_ON and TYPE_OFF have the same values as UT_TYPE_ON and UT_TYPE_OFF; all other types
		// get an empty string.
		if (type == CommTimer.TYPE_ON)
		{
			return ctx.getString(R.string.timer_on);
		}
		else if (type == CommTimer.TYPE_OFF)
		{
			return ctx.getString(R.string.timer_off);
		}
		else
		{
			return "";
		}
	}
	/**
	 * 克隆源对象
	 */
	@Override
	public CommTimer clone()
	{
		// Goes through the copy constructor; subclasses override this to keep their own fields.
		return new CommTimer(this);
	}
	/**
	 * 定时器开描述 编辑界面
	 * @param ctx
	 * @return
	 */
	public String getEditOnDesc(Context ctx){
		return getOnDesc(ctx);
	}
	/**
	 * 定时器关描述 编辑界面
	 * @param ctx
	 * @return
	 */
	public String getEditOffDesc(Context ctx){
		return getOffDesc(ctx);
	}
	/**
	 * Base defaults for the temperature and mode hooks; CommTimerExtRfwk overrides them with real
	 * values and a 16–30 range.
	 */
	public int getCurTempVal(){
		return 0;
	}
	public void setCurTempVal(int temp){
	}
	
	public byte getTimerMode(){
		return 0;
	}
	public void setTimerMode(byte mode){
	}
	public int getMaxTempVal(){
		return 0;
	}
	public int getMinTempVal(){
		return 0;
	}
	
	
	
	
	
}
