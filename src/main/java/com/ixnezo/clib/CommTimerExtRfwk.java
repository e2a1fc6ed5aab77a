/*
 * A CommTimer subclass that keeps mode and temperature in its own fields rather than in extInfo.
 * It overrides the base mode and temperature hooks and limits temperatures to 16–30. Its list text
 * for types other than on and period on/off appends the mode name and the temperature.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

/**
 * 繁米指令的扩展信息
 */
public class CommTimerExtRfwk extends CommTimer
{
	/** 繁米指令的模式 */
	public byte	mode;
	/** 繁米指令的温度 */
	public byte	tmp;
	
	public CommTimerExtRfwk()
	{
		super();
	}
	
	public CommTimerExtRfwk(int type)
	{
		// Defaults to mode 0, shown as auto, and a temperature of 26.
		super(type);
		mode = 0;
		tmp = 26;
	}
	
	public CommTimerExtRfwk(CommTimerExtRfwk ext)
	{
		// The base copy constructor copies the shared fields and applies its own rule to extInfo.
		super(ext);
		this.mode = ext.mode;
		this.tmp = ext.tmp;
	}

	/**
	 * 获取模式名
	 */
	public String getModeName(Context ctx)
	{
		return ctx.getString(getStringIdByMode(mode));
	}

	/**
	 * 获取温度数据
	 */
	public String getTempStr(Context ctx)
	{
		// Converts the stored value with MyUtils.getDisplayTemp, then appends the unit string.
		return new StringBuffer(String.valueOf(MyUtils.getDisplayTemp(ctx, tmp)))
				.append(MyUtils.getTempUintString(ctx)).toString();
	}
	
	public static int getStringIdByMode(byte mode)
	{
		int id;
		
		// Modes 0–4 have their own names; any other value falls back to the auto name.
		switch (mode)
		{
		case 0:
			id = R.string.eq_air_btn_auto;
			break;
			
		case 1:
			id = R.string.eq_air_btn_cold;
			break;
			
		case 2:
			id = R.string.eq_air_btn_hum;
			break;
			
		case 3:
			id = R.string.eq_air_btn_wind;
			break;
			
		case 4:
			id = R.string.eq_air_btn_hot;
			break;
			
		default:
			id = R.string.eq_air_btn_auto;
			break;
		}
		
		return id;
	}
	
	@Override
	public String getListTimerOnDesc(Context ctx)
	{
		if (type != UT_TYPE_ON && type != UT_TYPE_ON
				&& type != UT_TYPE_PERIOD_ONOFF)
		{
			return " " + ctx.getString(R.string.plug_power_on) + " " + getModeName(ctx) + " " + getTempStr(ctx);
		}
		else
		{
			return " " + ctx.getString(R.string.plug_power_on);
		}
	}
	
	@Override
	public void setTimerMode(byte mode){
		this.mode = mode;
	}
	/**
	 * 获取模式
	 * @return
	 */
	@Override
	public byte getTimerMode(){
		return mode;
	}
	
	@Override
	public int getCurTempVal(){
		return tmp;
	}

	@Override
	/**
	 * 设置温度
	 */
	public void setCurTempVal(int temp){
		// Narrowed to byte; values in the 16–30 range fit without change.
		tmp=(byte)temp;
	}
	/**
	 * 克隆源对象
	 */
	@Override
	public CommTimer clone(){
		// Keeps mode and tmp, which the base clone would not copy.
		return new CommTimerExtRfwk(this);
	}
	@Override
	public int getMaxTempVal(){
		return 30;
	}
	@Override
	public int getMinTempVal(){
		return 16;
	}
}
