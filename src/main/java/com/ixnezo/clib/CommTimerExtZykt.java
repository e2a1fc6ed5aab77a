/*
 * Extension object stored in CommTimer.extInfo, holding a mode and a temperature and turning them
 * into localized text. CommTimer's copy constructor deep-copies it through the constructor here.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

/**
 * 中远空调的扩展信息
 */
public class CommTimerExtZykt
{
	/** 中远模式 */
	public byte mode;
	/** 中远温度 */
	public byte tmp;
		
	public CommTimerExtZykt()
	{
	}
	
	public CommTimerExtZykt(CommTimerExtZykt timer_ext)
	{
		mode = timer_ext.mode;
		tmp = timer_ext.tmp;
	}
	
	/**
	 * 获取模式名
	 */
	public String getModeName(Context ctx)
	{
		return ctx.getString(getStringIdByMode(mode));
	}

	/**
	 * 由模式id得到模式名称的字符串资源id
	 */
	public static int getStringIdByMode(byte mode)
	{
		int id;

		// Modes 1–4 have their own names; 0 and unknown values use the same string as mode 3.
		switch (mode)
		{
		case 1:
			id = R.string.thermost_panel_cold;
			break;

		case 2:
			id = R.string.thermost_btn_fan_hot;
			break;

		case 3:
			id = R.string.thermost_btn_water_hot;
			break;

		case 4:
			id = R.string.thermost_btn_hot;
			break;

		default:
			id = R.string.thermost_btn_water_hot;
			break;
		}

		return id;
	}
	
	/**
	 * 获取温度数据
	 */
	public String getTempStr(Context ctx)
	{
		return new StringBuffer(String.valueOf(MyUtils.getDisplayTemp(ctx, tmp)))
				.append(MyUtils.getTempUintString(ctx)).toString();
	}
}
