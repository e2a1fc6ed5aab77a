/*
 * Keeps a snapshot of one air-conditioner plug's state in public fields and exposes it to
 * electricity-statistics and timer screens through the ElecApi and TimerApi methods. It also sends
 * control commands to CLib. Apart from groupHandle, no method here writes those fields; the
 * getters, formatters and equals only read them. Most instance commands use the field handle,
 * while the interface overrides and a few helpers take an explicit m_handle. After setGroupHandle
 * is given a non-empty array, the power, mode, wind and wind-direction commands go to every handle
 * in that array instead of to handle.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.AirPlugPeriodExtTimerEditActivity;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketAddTimerActivity;
import com.galmevo.eplug.JnbInterElecMonthActivity;

import java.util.Calendar;

/**
 * 空调情景遥控器
 *
 */
public class AirPlug implements ElecApi, TimerApi
{
	//空调工作模式
	public static final int INTELL_TEMP_COOL = 0;    /**< 制冷模式*/
	public static final int INTELL_TEMP_HEAT = 1;     /**< 制热模式 */
	
	//空调led控制状态
	public static final int AIRPLUG_LED_ON = 0;			/*<智能ac的灯光打开*/
	public static final int AIRPLUG_LED_OFF = 1;			/*<智能ac的灯光关闭*/
	public static final int AIRPLUG_LED_SMART = 2;			/*<智能ac的灯光智能控制*/
	
	//默认温度策略，也是修改温度策略时能使用到的范围
	public static final byte INTELL_TEMP_DEFALT_MIN = 23;      /**< 默认最低温度 */
	public static final byte INTELL_TEMP_DEFALT_MAX = 26;     /**< 默认最高温度 */	
	
	//智能温控默认时间段与星期
	public static final int INTELL_TEMP_TIME_MIN = 0;
	public static final int INTELL_TEMP_TIME_MAX = 23;
	public static final int INTELL_TEMP_TIME_DEFAUL_START = 9;
	public static final int INTELL_TEMP_TIME_DEFAULT_END = 18;
	public static final int INTELL_TEMP_WEEK_DEFAULT = 62;
	
	//空调控制面板类型
	public static final byte AC_PAN_CLOUD = 0;         /**< 品字型云按键 */
	public static final byte AC_PAN_WINDOW = 1;        /**< 窗型面板，并且支持16键学习 */
	public static final byte AC_PAN_COUND_LEARN = 2;   /**< Sound 4.3寸窗型按键面板，善解人意能识别语音操作 */
	
	//空调云按键ID
	public static final byte AC_KEY_ID_UN_KNOWN = 0;     /**< 空键ID */
	public static final byte AC_KEY_ID_POWER = 1;  		 /**< 电源按键 */
	public static final byte AC_KEY_ID_TEMP_ADD = 2;  	 /**< 温度加 */
	public static final byte AC_KEY_ID_TEMP_DEC = 3;  	 /**< 温度减 */
	public static final byte AC_KEY_ID_FAN_ADD = 4;      /**< 风速+ */
	public static final byte AC_KEY_ID_FAN_DEC = 5;	      /**< 风速- */
	public static final byte AC_KEY_ID_MODE_COLD = 6;	  /**< 制冷 */
	public static final byte AC_KEY_ID_MODE_HOT = 7;	  /**< 制热 */
	public static final byte AC_KEY_ID_MODE_FAN = 8;	  /**< 送风 */
	public static final byte AC_KEY_ID_MODE_ENERGY_SAVE = 9;	  /**< 节能 */
	
	/**
	 * These two ids reuse the values 2 and 1, which AC_KEY_ID_TEMP_ADD and AC_KEY_ID_POWER also
	 * use, so a key id cannot tell them apart without knowing which set is in use.
	 */
	public static final byte AC_KEY_ID_SAUDI_ON = 2;      /**< 沙特一键开 */
	public static final byte AC_KEY_ID_SAUDI_OFF = 1;     /**< 沙特一键关 */
	
	//flags
	public static final byte FLAG_SHOTCUT = 0x10;          /**< 空键带快捷码 */
	public static final byte FLAG_LEARN_CODE = 0x21;       /**< 空键未匹配红外码 */
	public static final byte FLAG_LEARN_SUCCESS_CODE = 0x29;   /**< 匹配到红外码 */
	
	public static final int MAX_LEARN_KEY_NUM = 20;        	/**< 最大学习按键个数 */
	public static final int MAX_LEARN_KEY_NAME_LENTH =15;

	
	public static final byte ELECTRIC_TOTAL_INT = 0;               /**<  总电量的整数部分 */
	public static final byte ELECTRIC_TOTAL_DECI = 1;             /**<  总电量的小数部分 */
	public static final byte ELECTRIC_TOTAL = 2;                   /**<  总用电量小计 */
	public static final byte ELECTRIC_PEAK = 3;                            /**<  峰电 */
	public static final byte ELECTRIC_VALLEY = 4;                     /**<   谷电 */

	/**
	 * ElecClear always passes 0, the value of ELEC_CLEAR_PERIOD; clearElecInfo passes any of these
	 * four types through unchanged.
	 */
	public static final int ELEC_CLEAR_PERIOD = 0;   /**< 清除时段统计信息 */
	public static final int ELEC_CLEAR_LAST_ON = 1;  /**< 清除开机统计信息 */
	public static final int ELEC_CLEAR_TOTAL = 2;    /**< 清除总电量信息 */
	public static final int ELEC_CLEAR_ALL_ELEC = 3; /**< 清除所有用电量信息 */
	
	public static final int RC_STB  = 0;         /**< 选择机顶盒红外码 */
	public static final int RC_TV  = 1;          /**< 选择电视遥控器红外码 */
	
	
	
	//AIRPLUG_TEMPER_LOW and AIRPLUG_TEMPER_MAX为智能ac的温度范围
	public static final byte AIRPLUG_TEMPER_LOW = 16;       /**< 智能ac的最低温度*/
	public static final byte AIRPLUG_TEMPER_MAX = 30;        /**< 智能ac的最高温度*/
	
	//智能ac灯光颜色
	public static final byte AIR_LED_DEFAULT_COLOR        = 0;           /**< 默认颜色*/
	public static final byte AIR_LED_RED_COLOR        = 1;           /**< 红色*/
	public static final byte AIR_LED_GREEN_COLOR        = 2;           /**< 绿色*/
	public static final byte AIR_LED_BLUE_COLOR        = 3;           /**< 蓝色*/
	public static final byte AIR_LED_YELLOW_COLOR        = 4;           /**< 黄色*/
	public static final byte AIR_LED_PURPLE_COLOR        = 5;           /**< 紫色*/
	public static final byte AIR_LED_LIGHT_BLUE_COLOR        = 6;           /**< 浅蓝色*/
	public static final byte AIR_LED_WHITE_COLOR        = 7;           /**< 白色*/

	//空调模式
	public static final byte CL_AC_MODE_AUTO              = 0;	/**<   自动*/
	public static final byte CL_AC_MODE_COLD              = 1;	/**<   制冷*/
	public static final byte CL_AC_MODE_AREFACTION        = 2;	/**<   除湿*/
	public static final byte CL_AC_MODE_WIND              = 3;	/**<   送风*/
	public static final byte CL_AC_MODE_HOT               = 4;	/**<   制热*/

   //空调风速

	public static final byte CL_AC_WIND_AUTO              = 0;	/**<   自动*/
	public static final byte CL_AC_WIND_HIGH              = 1;	/**<   高风*/
	public static final byte CL_AC_WIND_MIDD              = 2;	/**<   中风*/
	public static final byte CL_AC_WIND_LOW               = 3;	/**<   低风*/

   //风向/摇头
	public static final byte CL_AC_DIR_AUTO               = 0;	/**<   自动*/
	public static final byte CL_AC_DIR_1                  = 1;	/**<   第一档*/

	public static final byte CL_AC_DIR_2                  = 2;	/**<   2*/

	public static final byte CL_AC_DIR_3                  = 3;	/**<   3*/
	
	public static final int AILPLUG_TEMP_VPT = 20;
	
	//儿童锁状态
	public static final byte CHILD_LOCK_NONE                 = 0;     /**< 无儿童锁*/
	public static final byte CHILD_LOCK_ALL   	             = 1;     /**< 全部儿童锁*/
	public static final byte CHILD_LOCK_NO_ONOFF                = 2;     /**< 只控制开始关锁*/
	
	//事件
	public static final short SAE_BEGIN = 1200;
	public static final short SAE_INFO_MODIFY = 1201;
	public static final short SAE_AIR_CTRL_OK = 1202;
	public static final short SAE_MODIFY_TIMER_OK = 1203;
	public static final short SAE_MODIFY_PRICE_OK = 1204;
	public static final short SAE_MODIFY_PERIOD_OK = 1205;
	public static final short SAE_CTRL_LED_OK = 1206;
	public static final short SAE_DEL_TIMER_OK = 1207;
	public static final short SAE_SMART_CTRL_OK = 1208;
	public static final short SAE_CODE_MATCH_DEV_READY_OK = 1209;
	public static final short SAE_CODE_MATCH_DEV_RECV_CODE = 1210;
	public static final short SAE_CODE_MATCH_STAT_MODIFY = 1211;
	public static final short SAE_CODE_MATCH_STOP_OK = 1212;
	public static final short SAE_CODE_MATCH_OK = 1213;
	public static final short SAE_SET_NICK_NAME_OK = 1214;
	public static final short SAE_DEV_POWER_NOTIFY = 1215;
	public static final short SAE_CRT_LED_COLOR_OK = 1216;
	public static final short SAE_MODIFY_TIMER_FAILED = 1250;
	public static final short SAE_AIR_CTRL_FAILED = 1251;
	public static final short SAE_MODIFY_PRICE_FAILED = 1252;
	public static final short SAE_MODIFY_PERIOD_FAILED = 1253;
	public static final short SAE_CTRL_LED_FAILED = 1254;
	public static final short SAE_DEL_TIMER_FAILED = 1255;
	public static final short SAE_SMART_CTRL_FAILED = 1256;
	public static final short SAE_CODE_MATCH_START_FAILED = 1257;
	public static final short SAE_CODE_MATCH_STOP_FAILED = 1258;
	public static final short SAE_CODE_MATCH_FAILED = 1259;
	public static final short SAE_SET_NICK_NAME_FAILED = 1260;
	public static final short SAE_AIR_CTRL_NOT_MATCH = 1261;
	public static final short SAE_CTRL_LED_COLOR_FAILED = 1262;
	public static final short SAE_CODE_MATCH_START_DOWNLOAD_CODE = 1287;
	public static final short SAE_CODE_MATCH_START_NOTIFY_DEV = 1288;
	public static final short SAE_CODE_MATCH_START_RECV_IR_CODE = 1290;
	public static final short SAE_END = 1299;
	
	/**
	 * While this is null, or empty by MyUtils.isArrayEmpty, every command targets handle; once it
	 * holds handles, the four group-aware control methods loop over it instead.
	 */
	private int[] groupHandle = null;
	
	/**
	 * This is the device handle used by every instance command method below. The interface
	 * overrides ignore it and use their m_handle argument instead.
	 */
	public int handle;
	
	/**
	 *功率
	 */
	public int  	        cur_power;
	
	/**
	 *毫瓦功率
	 */
	public int  	        cur_milli_power;
	
	public int     room_temp;
	public byte    temp_humidity;

	/**
	 * This flag wins over is_support_period_timer when an edit page is picked, and it also makes
	 * isPeriodTimer true.
	 */
	public boolean is_support_peroid_ext_timer;
	public boolean is_support_switch_pan;//支持切换面板机型
	public boolean is_support_elec_stat;
	public boolean is_support_elec_ajust;  //校准电量
	public boolean is_support_param_ajust; //防触发校准
	/**
	 * getTimers uses this flag alone to choose between period_timers and timers; the ext flag
	 * plays no part in that choice.
	 */
	public boolean is_support_period_timer; //是否支持周期循环定时器
	public boolean is_support_msg_config;  //支持消息推送配置
	public boolean is_support_key_learn; //支持学习按键配置
	public boolean is_support_learn_snapshort; //支持学习按键快捷方式
	public boolean is_support_public_shortcuts_onoff;
	public boolean is_support_child_lock; //是否支持儿童锁功能
	public boolean is_support_temp_curve; //是否支持温度曲线功能
	public boolean is_support_temp_ac_ctrl; //是否支持智能ac控制功能 
	public boolean is_support_room_temp_ajust; //是否支持环境温度校准功能 
	public boolean is_support_led_color; //是否支持设置灯光颜色功能 
	
	public WkParamAdjust ajust_info; //校准参数
	public boolean is_key_info_stat_valid; //按键信息是否有效
	public AirPlugKeyStat key_stat; //按键状态
	/**
	 * isSupportLine24Hour treats either line as enough if it exists and is marked valid.
	 */
	public Line24Hour room_temp_line;
	public Line24Hour humi_line;
	/**
	 * getTimerNextAction reads the next_on_* trio while the device is off and on_effect is set,
	 * and the next_off_* trio while it is on and off_effect is set.
	 */
	public int next_on_day;
	public int next_on_hour;
	public int next_on_min;
	public boolean smart_on_enable;
	public AirPlugSmartOn smart_on_info;
	public int	next_off_day;
	public int	next_off_hour;
	public int	next_off_min;
	public boolean smart_off_enable;
	public AirPlugSmartOff smart_off_info;
	public byte current_pan_type; //当前面板类型（仅查询用）；目标面板类型设置请调用接口ClAcSetPanelType
	public ShareInfo share_info;
	public String requested_share_code;
	public byte child_lock_value;
	public short elec_ajust_value;
	public AirPlugSmartSleep smart_sleep_info;
	public boolean smart_sleep_enable;
	public short env_temp_ajust_value;
	public short env_room_temp_high;
	public short env_room_temp_low;
	public boolean air_led_on_off;
	public int air_led_smart_on_off;
	public int led_color_on;
	public int led_color_off;
	public AcTempCurve[] tempCurve;
	public AirPlugMatchCodeInfo[] code_infos;
	public ShortcutPower shortcuts_onoff;
	
	/**
	 * isKeysNumOutOffLimit compares the length of this array against MAX_LEARN_KEY_NUM.
	 */
	public AirPlugNoScreenKeyInfo[] keys;
	public int timer_count;
	public AirplugTimer[] timers;
	public AirplugPeriodTimer[] period_timers;
	
	/**
	 * wind, mode, temp, wind_direct and onoff are the only fields that equals compares, and the
	 * *ToString methods turn them into text.
	 */
	public int wind;                                   ///< 风速
	public int current_code_id;
	public int mode;                                   ///< 模式 
	public int temp;                                   ///< 温度 
	public int wind_direct;                                        ///< 0：自动速度 1：手动速度
	public boolean onoff;                              ///< 开启状态 
    public AirPlugMsgConfig msg_config;     ///< 消息推送设置
	public int on_minute;
	public int off_minute;
	public boolean on_effect;
	public boolean off_effect;

	
	
	public AcTempCtrl tempCtrl;
	/**
	 * getElecValueByMonth, get_price and get_time_str dereference this without a null check, so it
	 * must be set before they are called.
	 */
	public ElecStatInfo	elec_stat_info;
	/**
	 * The find* methods read priv_rc.stb_info and priv_rc.tv_info directly, so priv_rc must be
	 * non-null when they run.
	 */
	public PairRcInfo priv_rc;// 私有遥控器 支持多个私有遥控器
	public ElectItemInfo    last_on_elec;       /**<  开机电量值 */
	public ElecDaysStatInfo elec_days_info;     /**<   用电量日统计 */	
    public ElectItemInfo    total_elec;         /**<  总用电量 */
    public ElectItemInfo    period_elec;        /**<  时段用电量 */

	/**
	 * Every field keeps its Java default: handle is 0, groupHandle is null, and object fields are
	 * null.
	 */
	public AirPlug()
	{

	}


	/**
	 * Returns false only when both lines are missing or invalid. For example, a null
	 * room_temp_line with a valid humi_line still returns true.
	 */
	public boolean isSupportLine24Hour() {
		if(room_temp_line == null || !room_temp_line.is_valid)
			if(humi_line == null || !humi_line.is_valid)
				return false;
		return true;
	}
	
	
	/**
	 * Stores the array reference exactly as given; later changes to that array change which
	 * devices the group commands reach.
	 */
	public void setGroupHandle(int[] groupHandle) {
		this.groupHandle = groupHandle;
	}


	@Override
	public int getCurPower() {
		// The result is in milliwatts. A nonzero cur_milli_power is used as is; otherwise
		// cur_power is scaled, so cur_power 850 with cur_milli_power 0 gives 850000.
		return cur_milli_power!=0 ? cur_milli_power : cur_power * 1000;
	}

	
	@Override
	public int getElecValueByMonth(int type, int month) {
		// month is used directly as an array index. Only values above 12 are answered with 0;
		// every other value reaches the array access.
		if(month > 12)
			return 0;
		// Type 1 reads the peak array, type 2 the valley array, and any other type the normal
		// array.
		if(type == 1)
		{
			return elec_stat_info.month_peak[month];
		}
		else if(type == 2)
		{
			return elec_stat_info.month_valley[month];
		}
		else
		{
			return elec_stat_info.month_normal[month];
		}
	}
	
	@Override
	public ElectItemInfo getTotalElec() {
		return total_elec;
	}

	@Override
	public ElectItemInfo getPeriodElec() {
		return period_elec;
	}
	
	@Override
	public ElectItemInfo getLastOnElec() {
		return last_on_elec;
	}
	
	@Override
	public ElecStatInfo getElecStatInfo() {
		return elec_stat_info;
	}

	@Override
	public ElecDaysStatInfo getElecDaysInfo() {
		// Callers get null both when no daily statistics exist and when they exist but
		// is_info_valid is false.
		if(elec_days_info != null && elec_days_info.is_info_valid)
			return elec_days_info;
		else
			return null;
	}
	
	@Override
	public int setPeakTime(int m_handle, int hour, int min) {
		// The int hour and minute are cast to short before the call; the instance method
		// SaAirSetPeakTime takes shorts directly and uses the field handle instead.
		return CLib.ClSaAirSetPeakTime(m_handle, (short)hour, (short)min);
	}

	@Override
	public int setValleyTime(int m_handle, int hour, int min) {
		return CLib.ClSaAirSetValleyTime(m_handle, (short)hour, (short)min);
	}

	@Override
	public int setPeakPrice(int m_handle, int price) {
		return CLib.ClSaAirSetPeakPrice(m_handle, price);
	}

	@Override
	public int setValleyPrice(int m_handle, int price) {
		return CLib.ClSaAirSetValleyPrice(m_handle, price);
	}

	@Override
	public int setFlatPrice(int m_handle, int price) {
		// The interface's flat price maps to the CLib normal-price call.
		return CLib.ClSaAirSetNormalPrice(m_handle, price);
	}

	@Override
	public int refreshElecInfo(int m_handle) {
		// The extra UDP refresh is sent only when a daily-statistics object already exists, and
		// its result is discarded. The general refresh always runs and supplies the return value.
		if(elec_days_info != null)
			CLib.ClCommUdpRefreshElecInfo(m_handle);
    	return CLib.ClRefreshElecInfo(m_handle);
	}

	@Override
	public int clearElecInfo(int m_handle, int type) {
		return CLib.ClElecClear(m_handle, type);
	}
	
	@Override
	public void gotoElecMonthPage(Activity act	, int m_handle, int year, int month)
	{
		// Without valid daily statistics the page is not opened and nothing signals this to the
		// caller.
		if(elec_days_info == null || elec_days_info.is_info_valid==false)
			return;
		Intent it = new Intent();
		Bundle b = new Bundle();
		// The handle, month and year travel to JnbInterElecMonthActivity as Bundle extras under
		// the keys "handle", "month" and "year".
		b.putInt("handle", m_handle);
		b.putInt("month", month);
		b.putInt("year", year);
		it.putExtras(b);
		it.setClass(act, JnbInterElecMonthActivity.class);
		act.startActivity(it);
	}

	@Override
	public int[] getSupportTimerSytle() {
		// Always reports the same two styles, 0 and 1.
		return new int[]{0,1};
	}
	
	@Override
	public DevTimer[] getTimers() {
		if (is_support_period_timer)
			return period_timers;
		else 
			return timers;
	}

	@Override
	public PeriodTimer[] getPeriodTimers() {
		// Returns null whenever basic period timers are unsupported, even if
		// is_support_peroid_ext_timer is true.
		if(!is_support_period_timer)
			return null;
		return period_timers;
	}

	@Override
	public boolean isPeriodTimer() {
		// True if either timer flag is set. It decides the editor page and the timer classes that
		// are created.
		return is_support_period_timer || (is_support_peroid_ext_timer);
	}

	@Override
	public void gotoTimerEditPage(Activity activity, int m_handle, int id, int style) {
		Intent it = new Intent();
		Bundle b = new Bundle();
		b.putInt("handle", m_handle);
		b.putInt("id", id);
		b.putInt("style", style);
		it.putExtras(b);
		// The ext flag is checked first. Because isPeriodTimer includes the ext flag, the second
		// branch runs only when is_support_period_timer is true and the ext flag is false; with
		// both flags false, the plain add-timer page opens.
		if(is_support_peroid_ext_timer)
			it.setClass(activity,AirPlugPeriodExtTimerEditActivity.class);
		else if(isPeriodTimer())
			it.setClass(activity, PeriodTimerEditActivity.class);
		else
			it.setClass(activity, SmartSocketAddTimerActivity.class);
		// The result comes back to the caller's onActivityResult under request code 255.
		activity.startActivityForResult(it, 255);
	}
	
	@Override
	public DevTimer generateTimer() {
		// Creates a period timer when either period flag is set, and a plain AirplugTimer
		// otherwise.
		if(isPeriodTimer())
			return new AirplugPeriodTimer();
		else
			return new AirplugTimer();
	}

	@Override
	public PeriodTimer generatePeriodTimer() {
		if(isPeriodTimer())
			return new AirplugPeriodTimer(Calendar.getInstance(),is_support_peroid_ext_timer,this);
		else
			return null;
	}
	
	@Override
	public int refreshTimer(int m_handle) {
		return CLib.ClRefreshAirPlugTimer(m_handle);
	}

	@Override
	public boolean isLedTimer() {
		// Always false for this device.
		return false;
	}


    @Override
    public String getTimerNextAction(Context context, DevInfo device) {
        String result = "";

        int day = 0;
        int hour = 0;
        int min = 0;
        String action = "";
        // device is only checked for null and is not read afterwards.
        if (device == null) {
            return result;
        }

        // The power state picks the opposite action: a plug that is on reports its next power-off,
        // and one that is off reports its next power-on. Without the matching effect flag it
        // returns the empty string.
        if (onoff && off_effect) {
            hour = next_off_hour;
            min = next_off_min;
            day = next_off_day;
            action = context.getString(R.string.timer_poweroff);
        } else if (!onoff && on_effect) {
            hour = next_on_hour;
            min = next_on_min;
            day = next_on_day;
            action = context.getString(R.string.timer_poweron);
        } else {
            return result;
        }

        StringBuffer buffer = new StringBuffer();
        // Both hour and minute are zero-padded to two digits, so 7 and 5 become "07:05".
        String time = String.format("%02d:%02d", hour, min);

        String extra = "";
        // Day 0 adds no prefix, day 1 shows the tomorrow text, day 7 shows "7" followed by the
        // days-later text, and other days go through TimeUtils.getWeekDay. For example, on with
        // off_effect, day 1, 7:05 gives "<tomorrow> 07:05 <power off>"; with day 0 the result
        // starts with a space.
        if (day == 0) {
            extra = "";
        } else if (day == 1) {
            extra = context.getString(R.string.e_plug_task_tomorrow);
        } else if (day == 7) {
            extra = "7" + context.getString(R.string.e_plug_task_day_later);
        } else {
            extra = TimeUtils.getWeekDay(context, day);
        }
        buffer.append(extra);
        buffer.append(" ");
        buffer.append(time);
        buffer.append(" ");
        buffer.append(action);
        result = buffer.toString();


        return result;
    }

	public int StartCodeMatch(boolean is_init, int keyid)
	{
		return CLib.ClStartCodeMatch(handle, is_init, keyid);
	}

	public int StopCodeMatch()
	{
		return CLib.ClStopCodeMatch(handle);
	}

	public CodeMatchState GetCodeMatchState()
	{
		return CLib.ClGetCodeMatchState(handle);
	}

	public int SaAirResetMatchCode(int codeid) {
		return CLib.ClSaAirRestIrCodeId(handle ,codeid);
	}
	/**
	 * In group mode each handle gets the command, the per-device results are ignored, and 0 is
	 * returned; otherwise the single call's result is returned. The loop variable hides the handle
	 * field inside the loop.
	 */
	public int SaAirCtrlPower(Context context, boolean onoff) {
		if (!MyUtils.isArrayEmpty(groupHandle)) {
			for (int handle : groupHandle) {
				CLib.ClSaAirCtrlPower(handle, onoff);
	
			}
			return 0;
		}
		return CLib.ClSaAirCtrlPower(handle, onoff);
	}

	public int SaAirCtrlMode(Context context, byte mode) {
		if (!MyUtils.isArrayEmpty(groupHandle)) {
			for (int handle : groupHandle) {
				CLib.ClSaAirCtrlMode(handle, mode);
	
			}
			return 0;
		}
		return CLib.ClSaAirCtrlMode(handle, mode);
	}

	/**
	 * Unlike power, mode, wind and wind direction, temperature is sent only to handle, even when a
	 * group is set.
	 */
	public int SaAirCtrlTemp(Context context, byte temp) {
		return CLib.ClSaAirCtrlTemp(handle, temp);
	}

	public int SaAirCtrlWind(Context context, byte wind) {
		if (!MyUtils.isArrayEmpty(groupHandle)) {
			for (int handle : groupHandle) {
				CLib.ClSaAirCtrlWind(handle, wind);
			}
			return 0;
		}

		return CLib.ClSaAirCtrlWind(handle, wind);
	}

	public int SaAirCtrlWindDirect(Context context, byte direction) {
		if (!MyUtils.isArrayEmpty(groupHandle)) {
			for (int handle : groupHandle) {
				CLib.ClSaAirCtrlWindDirect(handle, direction);
			}
			return 0;
		}
		return CLib.ClSaAirCtrlWindDirect(handle, direction);
	}
	
	@Deprecated
	public int SaAirCtrlLedPower(boolean onoff)
	{
		// true is sent as 1 and false as 0 through the same CLib call as the int overload.
		return CLib.ClSaAirCtrlLedPower(handle, onoff?1:0);
	}
	
	public int SaAirCtrlLedPower(int on_off)
	{
		return CLib.ClSaAirCtrlLedPower(handle, on_off);
	}

	/**
	 * This and the next four setters match the ElecApi overrides but target the field handle.
	 */
	public int SaAirSetPeakTime(short begin_hour, short begin_minute) {
		return CLib.ClSaAirSetPeakTime(handle, begin_hour, begin_minute);
	}

	public int SaAirSetValleyTime(short begin_hour, short begin_minute) {
		return CLib.ClSaAirSetValleyTime(handle, begin_hour, begin_minute);
	}

	public int SaAirSetPeakPrice(int price) {
		return CLib.ClSaAirSetPeakPrice(handle, price);
	}

	public int SaAirSetValleyPrice(int price) {
		return CLib.ClSaAirSetValleyPrice(handle, price);
	}

	public int SaAirSetNormalPrice(int price) {
		return CLib.ClSaAirSetNormalPrice(handle, price);
	}

	/**
	 * The timer is passed to CLib unchanged; RefreshAirPlugTimer re-reads the device's timers
	 * afterwards.
	 */
	public int SaAirModifyTimer( AirplugTimer info)
	{
		return CLib.ClSaAirModifyTimer(handle, info);
	}

	public int SaAirDeleteTimer( byte m_id)
	{
		return CLib.ClSaAirDeleteTimer(handle, m_id);
	}

	public int SaAirSetSmartPowerON(boolean enable) {
		return CLib.ClSaAirSetSmartPowerON(handle, enable);
	}

	public int SaAirSetSmartPowerOFF(boolean enable) {
		return CLib.ClSaAirSetSmartPowerOFF(handle, enable);
	}

	public int SaAirSetSmartSleep(boolean enable) {
		return CLib.ClSaAirSetSmartSleep(handle, enable);
	}
	
	public int SaAirSetSmartPowerONDetail( AirPlugSmartOn smartOn)
	{
		return CLib.ClSaAirSetSmartOnDetail(handle, smartOn);
	}

	public int SaAirSetSmartPowerOFFDetail( AirPlugSmartOff smartOff)
	{
		return CLib.ClSaAirSetSmartPowerOFFDetail(handle, smartOff);
	}

	public int SaAirSetSmartSleepDetail( AirPlugSmartSleep smartSleep)
	{
		return CLib.ClSaAirSetSmartSleepDetail(handle, smartSleep);
	}

	public int RefreshAirPlugTimer() {
		return CLib.ClRefreshAirPlugTimer(handle);
	}

	public int ElecClear()
	{
		// Always clears type 0 (ELEC_CLEAR_PERIOD); use clearElecInfo for the other types.
		return CLib.ClElecClear(handle,0);
	}

	public int RefreshAirPlugElecInfo()
	{
		// Sends only the general refresh, never the UDP refresh that refreshElecInfo adds when
		// daily statistics exist.
		return CLib.ClRefreshElecInfo(handle);
	}
	
	public int SaAirSetLedColor(int on_color, int off_color)
	{
		return CLib.ClSaAirSetLedColor(handle, on_color, off_color);
	}
	
	/**
	 * current_pan_type is not updated here.
	 */
	public int AcSetPanelType(byte pan_type)
	{
		return CLib.ClAcSetPanelType(handle, pan_type);
	}
	
	public int AcRefreshKeyInfo()
	{
		return CLib.ClAcRefreshKeyInfo(handle);
	}
	
	/**
	 * The argument order changes for CLib: key_id comes before name. Name length against
	 * MAX_LEARN_KEY_NAME_LENTH is not checked here.
	 */
	public int AcSetKeyInfo(String name,byte key_id)
	{
		return CLib.ClAcSetKeyInfo(handle, key_id, name);
	}
	
	public int AcDeleteKey(byte key_id)
	{
		return CLib.ClAcDeleteKey(handle, key_id);
	}
	
	public int AcStartLearnKey(byte key_id)
	{
		return CLib.ClAcStartLearnKey(handle, key_id);
	}
	
	public int AcStopLearnKey(byte key_id)
	{
		return CLib.ClAcStopLearnKey(handle, key_id);
	}
	
	public int AcCtrKey(byte key_id)
	{
		return CLib.ClAcCtrKey(handle, key_id);
	}
	
	/**
	 * Static, so the caller supplies the handle; it does not use this plug's handle field.
	 */
	public static int AcCtrTempCurve(int m_handle, AcTempCurve ac_curve)
	{
		return CLib.ClAcModifyTempCurve(m_handle, ac_curve);
	}

	public float get_price(int index, int type)
	{
		float f = 0;
		// Only month_peak's length is checked, and an out-of-range index returns 0.
		if(index < 0 || index >= elec_stat_info.month_peak.length)
			return 0;

		// The energy values are divided by 100 and the money by 10 using integer division. For
		// example, peak 12345, valley 6789, peak price 60 and valley price 30 give 123 and 67,
		// then 738 and 201, for a total of 939.
		int peak_dianliang_10 = elec_stat_info.month_peak[index]/100;
		int valley_dianliang_10 = elec_stat_info.month_valley[index]/100;
		int peak_money_10 = elec_stat_info.peak_price * peak_dianliang_10 / 10;
		int valley_money_10 = elec_stat_info.valley_price * valley_dianliang_10 / 10;
		if(type == 0)
		{
			// Types 0 and 1 split the total into whole and remainder parts: 939 gives 9.0 for type
			// 0 and 39.0 for type 1, because the integer division by 100 happens before the float
			// conversion.
			f = (peak_money_10+valley_money_10 ) / 100;
		}
		else if(type == 1)
		{
			f = (peak_money_10+valley_money_10 ) % 100f;
		}
		else if(type == 2)
		{
			// Types 2, 3 and 4 divide by 100f and keep the fraction: with the numbers above they
			// give 9.39, 7.38 and 2.01. Any other type returns 0.
			f = (peak_money_10+valley_money_10 ) / 100f;
		}
		else if(type == 3)
		{
			f = peak_money_10 / 100f;
		}
		else if(type == 4)
		{
			f = valley_money_10 / 100f;
		}

		return f;
	}

	public String get_time_str(boolean is_peak)
	{
		String s="0:";
		int start = 0,last = 0;
		int smin = 0,shour = 0,lmin = 0,lhour = 0;
		if(is_peak)
		{
			// begin_minute counts minutes from midnight and last_minute is a duration, so the end
			// time is their sum.
			start = elec_stat_info.peak_time.begin_minute;
			last = elec_stat_info.peak_time.last_minute;
		}
		else
		{
			start = elec_stat_info.valley_time.begin_minute;
			last = elec_stat_info.valley_time.last_minute;
		}
		smin = start % 60;
		shour = start / 60;
		lmin = (start + last) % 60;
		lhour = (start + last) / 60;

		String mins = smin < 10 ? ("0"+smin) : (""+smin);
		String minend = lmin < 10 ? ("0"+lmin) : (""+lmin);

		// Each hour is reduced by 24 only once. For example, start 1320 with duration 480 ends at
		// minute 1800, hour 30, which becomes "22:00~6:00". Hours are not zero-padded; minutes
		// are.
		if(shour > 23)
			shour = shour - 24;
		if(lhour > 23)
			lhour = lhour - 24;
		s = shour + ":" + mins + "~" + lhour + ":" + minend;

		return s;

	}

	/**
	 * Uses the passed m_handle rather than the handle field.
	 */
	public int setTempCtrl(int m_handle,AcTempCtrl m_temp_ctrl) {
		return CLib.ClAcSetTempCtrl(m_handle, m_temp_ctrl);
	}

	public int refresh24TempHourLine()
	{
		return CLib.ClRefresh24HourLine(handle, (byte)0);
	}

	public int refresh24HumHourLine()
	{
		return CLib.ClRefresh24HourLine(handle, (byte)0);
	}


	public RcFixedKeyInfo findFixKey(int d_id,byte key_id)
	{
		RcInfo rc_info=null;
		// The tv check runs second, so if both remotes carry the same d_id, the TV remote is
		// searched.
		if(priv_rc.stb_info!=null&&priv_rc.stb_info.d_id==d_id)
			rc_info = priv_rc.stb_info;
		if(priv_rc.tv_info!=null&&priv_rc.tv_info.d_id==d_id)
			rc_info = priv_rc.tv_info;
		
		// Returns null when no remote matches d_id or it has no fixed keys; otherwise it returns
		// the first key whose key_id matches, or null if none does.
		if(rc_info==null || rc_info.fk==null)
			return null;
		for(int i=0;i<rc_info.fk.length;i++)
		{
			if(rc_info.fk[i].key_id == key_id)
				return rc_info.fk[i];
		}
		return null;
	}
	
	public RcUserKeyInfo findUserKey(int d_id,byte key_id)
	{
		RcInfo rc_info=null;
		if(priv_rc.stb_info!=null&&priv_rc.stb_info.d_id==d_id)
			rc_info = priv_rc.stb_info;
		if(priv_rc.tv_info!=null&&priv_rc.tv_info.d_id==d_id)
			rc_info = priv_rc.tv_info;
		
		// Same remote selection as findFixKey, but it scans the user keys and returns the first
		// key_id match.
		if(rc_info==null || rc_info.uk==null)
			return null;
		for(int i=0;i<rc_info.uk.length;i++)
		{
			if(rc_info.uk[i].key_id == key_id)
				return rc_info.uk[i];
		}
		return null;
	}
	
	public RcUserKeyInfo findUserKey(int d_id,String name)
	{
		RcInfo rc_info=null;
		if(priv_rc.stb_info!=null&&priv_rc.stb_info.d_id==d_id)
			rc_info = priv_rc.stb_info;
		if(priv_rc.tv_info!=null&&priv_rc.tv_info.d_id==d_id)
			rc_info = priv_rc.tv_info;
		
		if(rc_info==null || rc_info.uk==null)
			return null;
		for(int i=0;i<rc_info.uk.length;i++)
		{
			// Entries with a null name are skipped. A null name argument never matches, because
			// equals on a non-null string returns false for null.
			if(rc_info.uk[i].name!=null&&rc_info.uk[i].name.equals(name))
				return rc_info.uk[i];
		}
		return null;
	}
	
	/**
	 * lock_type is expected to be one of the CHILD_LOCK_* values and is forwarded unchanged.
	 */
	public int SetChildLockStat(byte lock_type)
	{
		return CLib.ClSaSetChildLockStat(handle, lock_type);
	}
	
	public int SetFanSpeedOpposite(boolean  is_opposite)
	{
		return CLib.ClSaSetFanSpeedOpposite(handle, is_opposite);
	}
	
	public int SetFanStat(byte stat)
	{
		return CLib.ClSaSetFanStat(handle, stat);
	}
	
	public int SetFanStat(boolean is_auto)
	{
		// true is sent as 1 and false as 0 through the byte overload's CLib call.
		return CLib.ClSaSetFanStat(handle, is_auto?(byte)0x01:(byte)0x00);
	}
	
	public int ModifyMatchOnoffStatus(boolean is_match_onoff)
	{
		return CLib.ClAcModifyMatchOnoffStatus(handle, is_match_onoff);
	}
	
	@Deprecated
	public boolean isNotMatched(){
		return current_code_id == 0;// code_id 为 0 表示未匹配
	}
	
	public boolean isKeysNumOutOffLimit() {
		// A null keys array counts as within the limit; 20 or more entries counts as over it.
		return keys != null && keys.length >= MAX_LEARN_KEY_NUM;
	}
	
	@Nullable
	public AirPlugNoScreenKeyInfo findKeyInfoById(int keyId) {
		if (keys != null) {
			for (AirPlugNoScreenKeyInfo info : keys) {
				if (info.key_id == keyId) {
					return info;
				}
			}
		}
		return null;
	}

	@NonNull
	public String powerToString(@NonNull Context context) {
		// Only onoff is consulted; mode and the other fields do not affect this text.
		if (onoff){
			return context.getString(R.string.plug_power_on);
		}

		return context.getString(R.string.plug_rest);
	}

	@NonNull
	public String modeToString(@NonNull Context context) {
		return modeToString(context, mode);
	}

	/**
	 * This static form lets callers format a mode value without an AirPlug instance; the instance
	 * method passes the mode field.
	 */
	public static String modeToString(@NonNull Context context, int mode) {
		int resId;

		switch (mode) {
			case 1:
				resId = R.string.airplug_alarm_cold;
				break;
			case 2:
				resId = R.string.airplug_alarm_hum;
				break;
			case 3:
				resId = R.string.airplug_alarm_wind;
				break;
			case 4:
				resId = R.string.airplug_alarm_hot;
				break;
			case 0:
			default:
				resId = R.string.airplug_alarm_auto;
				break;
		}
		return context.getString(resId);
	}

	@NonNull
	public String tempToString(@NonNull Context context) {
		// MyUtils handles both the displayed number and the unit suffix for the stored temp.
		return MyUtils.getDisplayTemp(context, temp) + MyUtils.getTempUintString(context);
	}

	@NonNull
	public String speedToString(@NonNull Context context) {
		int speed;

		switch (wind) {
			case 0:
				speed = R.string.appli_fan_gear_center_auto;
				break;
			case 1:
				speed = R.string.appli_fan_gear_center_hi;
				break;
			case 2:
				speed = R.string.appli_fan_gear_center_mid;
				break;
			case 3:
				speed = R.string.appli_fan_gear_center_low;
				break;
			default:
				speed = R.string.appli_fan_gear_center_auto;
				break;
		}
		return context.getString(speed);
	}

	@NonNull
	public String fanToString(@NonNull Context context) {
		// Only 0 is reported as auto; every other wind_direct value gets the off text.
		if (wind_direct == 0) {
			return context.getString(R.string.wukong_fan_auto);
		}
		return context.getString(R.string.wukong_fan_off);
	}

	/**
	 * Equality covers only onoff, temp, mode, wind and wind_direct, so two plugs with different
	 * handles, timers or statistics compare equal when those five match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) 
			return false;
		if (!(obj instanceof AirPlug)) 
			return false;

		AirPlug oth = (AirPlug) obj;
		if (this == oth)
			return true;
		boolean ret = false;
		ret = this.onoff == oth.onoff;
		ret &= this.temp == oth.temp;
		ret &= this.mode == oth.mode;
		ret &= this.wind == oth.wind;
		ret &= this.wind_direct == oth.wind_direct;

		return ret;
	}
}
