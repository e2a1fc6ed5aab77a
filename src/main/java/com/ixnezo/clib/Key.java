/*
 * Describes one remote-control key: numeric ids for each equipment family, learn-state flags, and
 * an air-conditioner mode and temperature. An air-conditioner key keeps its setting in the key
 * name as "M<mode>T<temperature>". AirName2KeyName writes that form, and initAirData parses it
 * back into air_mod and air_temper and fills the two display strings through showAirNewName and
 * getAirShowName. The remaining methods map key ids or modes to drawable and string resources,
 * falling back to the custom-key icon for ids they don't know.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class Key extends Obj {

	/**
	 * The id groups reuse numbers: 0x20 is the air base, the heat mode and the first TV key, and 1
	 * starts both the lamp and plug ranges. An id therefore only has meaning together with the
	 * equipment type.
	 */
	public static final int KEY_ID_AIR_BASE = 0x20;
	public static final int KEY_ID_ALARM = 0x40000001;

	public static final int KEY_ID_LAMP_SIMPLE_BASE = 1;
	public static final int KEY_ID_LAMP_MULTI_BASE = 0x33;
	public static final int KEY_ID_LAMP_ALL_OPEN = 0x65;
	public static final int KEY_ID_LAMP_ALL_CLOSE = 0x66;

	public static final int KEY_ID_PULG_BASE = 1;
	public static final int KEY_ID_PULG_ALL_OPEN = 0x65;
	public static final int KEY_ID_PULG_ALL_CLOSE = 0x66;

	public static final int KEY_ID_AIRCONDITION_MODE_HEAT = 0x20;
	public static final int KEY_ID_AIRCONDITION_MODE_COOL = 0x21;
	public static final int KEY_ID_AIRCONDITION_POWER_OFF = 0x22;

	public static final int KEY_ID_CURTAIN_OPEN = 1;
	public static final int KEY_ID_CURTAIN_CLOSE = 2;
	public static final int KEY_ID_CURTAIN_STOP = 3;
	
	public final static int KEY_ID_TV_BASE = 0x20;	
	public static final int KEY_ID_TV_CHANNEL_UP = 0x20;
	public static final int KEY_ID_TV_CHANNEL_DOWN = 0x21;
	public static final int KEY_ID_TV_VOICE_UP = 0x22;
	public static final int KEY_ID_TV_VOICE_DOWN = 0x23;
	public static final int KEY_ID_TV_MUTE = 0x24;
	public static final int KEY_ID_TV_AVTV = 0x25;
	public static final int KEY_ID_TV_POWER = 0x26;
	public static final int KEY_ID_TV_BACK = 0x27;
	public static final int KEY_ID_TV_MENU = 0x28;
	public static final int KEY_ID_TV_OK = 0x29;	
	public static final int KEY_ID_TV_UP = 0x2a;
	public static final int KEY_ID_TV_DOWN = 0x2b;
	public static final int KEY_ID_TV_LEFT = 0x2c;
	public static final int KEY_ID_TV_RIGHT = 0x2d;
	
	
	
	public static final int DEFAULT_COLD_TEMP = 24;
	public static final int DEFAULT_HOT_TEMP = 28;
	
	public static final int LEARN_TYPE_INFR = 1;
	public static final int LEARN_TYPE_RF_HOST = 2;
	public static final int LEARN_TYPE_RF_GEN = 3;
	public static final int LEARN_TYPE_ALARM = 4;

	public static final int EQ_AIR_KEY_MODE_COLD = 1;
	public static final int EQ_AIR_KEY_MODE_HOT = 2;
	public static final int EQ_AIR_KEY_MODE_HUM = 3;
	public static final int EQ_AIR_KEY_MODE_WIND = 4;
	public static final int EQ_AIR_KEY_MODE_AUTO = 5;
	/**
	 * initAirData reads this back only as one mode digit followed by two temperature digits, so a
	 * key written with a temperature below 10 or above 99 doesn't parse.
	 */
	private static final String EQ_AIR_KEY_NAME_FORMAT = "M%dT%d";
	
	public static final int ACTION_KEY_ADD = 0;
	public static final int ACTION_KEY_MOD = 1;

	public static final int KLM_LEARN_CODE_BY_HOST = 0; // 主机学码
	public static final int KLM_LEARN_CODE_BY_EQUIPMENT = 1; // 设备学码
	
	public boolean had_learned; // 添加时，表示对应的学码是否完成。
	public boolean had_chosed; // 添加时，对应的该按钮是否设置
	
	public int key_id;
	public int img;
	public int eq_handle;
	public int eq_type;  
	/**
	 * Both are filled from the key name by initAirData, and getAirShowName reads them.
	 */
	public int air_mod;
	public int air_temper;
	public int equipment_handle;// 设备句柄
	public String air_mod_name;// 空调模式名称
	public String air_show_name;// 空调名字，根据模式+温度生成


	/**
	 * Ignores its arguments; every key gets the same custom-key icon here.
	 */
	public int getKeyDarkIcon(Context mContext, int index, Key key) {
		return R.drawable.key_con_diy;
	}

	public int getKeyLightIcon(Context mContext, int index, Key key) {
		return R.drawable.key_con_diy_white;
	}
	
	/**
	 * Dark selects the white drawables and otherwise the plain ones. Any id outside 0x20-0x2d gets
	 * the custom-key icon, so the help icon assigned first is never returned.
	 */
	private static int showTVIcon(int keyid, boolean isdark)
	{
		int ret = R.drawable.com_action_help;
		
		if(isdark)
		{
			switch(keyid)
			{
				case KEY_ID_TV_AVTV:
					ret = R.drawable.key_broad_avtv_white;
					break;
				case KEY_ID_TV_BACK:
					ret = R.drawable.key_broad_back_white;
					break;
				case KEY_ID_TV_CHANNEL_DOWN:
					ret = R.drawable.key_broad_channeldown_white;
					break;
				case KEY_ID_TV_CHANNEL_UP:
					ret = R.drawable.key_broad_channelup_white;
					break;
				case KEY_ID_TV_DOWN:
					ret = R.drawable.key_broad_down_white;
					break;
				case KEY_ID_TV_LEFT:
					ret = R.drawable.key_broad_left_white;
					break;
				case KEY_ID_TV_MENU:
					ret = R.drawable.key_broad_menu_white;
					break;
				case KEY_ID_TV_MUTE:
					ret = R.drawable.key_broad_mute_white;
					break;
				case KEY_ID_TV_OK:
					ret = R.drawable.key_broad_ok_white;
					break;
				case KEY_ID_TV_POWER:
					ret = R.drawable.key_broad_power_white;
					break;
				case KEY_ID_TV_RIGHT:
					ret = R.drawable.key_broad_right_white;
					break;
				case KEY_ID_TV_UP:
					ret = R.drawable.key_broad_up_white;
					break;
				case KEY_ID_TV_VOICE_DOWN:
					ret = R.drawable.key_broad_voldown_white;
					break;
				case KEY_ID_TV_VOICE_UP:
					ret = R.drawable.key_broad_volup_white;
					break;
				default:
					ret = R.drawable.key_con_diy_white;
					break;
				
			}
		}else
		{
			// Same ids as the dark branch, mapped to the non-white drawables; a new TV key needs a
			// case in both switches.
			switch(keyid)
			{
				case KEY_ID_TV_AVTV:
					ret = R.drawable.key_broad_avtv;
					break;
				case KEY_ID_TV_BACK:
					ret = R.drawable.key_broad_back;
					break;
				case KEY_ID_TV_CHANNEL_DOWN:
					ret = R.drawable.key_broad_channeldown;
					break;
				case KEY_ID_TV_CHANNEL_UP:
					ret = R.drawable.key_broad_channelup;
					break;
				case KEY_ID_TV_DOWN:
					ret = R.drawable.key_broad_down;
					break;
				case KEY_ID_TV_LEFT:
					ret = R.drawable.key_broad_left;
					break;
				case KEY_ID_TV_MENU:
					ret = R.drawable.key_broad_menu;
					break;
				case KEY_ID_TV_MUTE:
					ret = R.drawable.key_broad_mute;
					break;
				case KEY_ID_TV_OK:
					ret = R.drawable.key_broad_ok;
					break;
				case KEY_ID_TV_POWER:
					ret = R.drawable.key_broad_power;
					break;
				case KEY_ID_TV_RIGHT:
					ret = R.drawable.key_broad_right;
					break;
				case KEY_ID_TV_UP:
					ret = R.drawable.key_broad_up;
					break;
				case KEY_ID_TV_VOICE_DOWN:
					ret = R.drawable.key_broad_voldown;
					break;
				case KEY_ID_TV_VOICE_UP:
					ret = R.drawable.key_broad_volup;
					break;
				default:
					ret = R.drawable.key_con_diy;
					break;
				
			}
		}
		return ret;
	}
	
	/**
	 * A white background selects the white drawables. Otherwise auto, humidity and wind use gray
	 * icons, while cold and hot use the plain ones. Unknown modes get the custom-key icon.
	 */
	public static int showAirNewWhiteIcon(int eqairkeymode, boolean whiteBackgroud) {
		int ret = R.drawable.com_action_help;
		if(!whiteBackgroud){
			switch (eqairkeymode) {
			case EQ_AIR_KEY_MODE_AUTO:
				ret = R.drawable.key_broad_auto_gray;
				break;
			case EQ_AIR_KEY_MODE_COLD:
				ret = R.drawable.key_broad_cold;
				break;
			case EQ_AIR_KEY_MODE_HOT:
				ret = R.drawable.key_broad_hot;
				break;
				
			case EQ_AIR_KEY_MODE_HUM:
				ret = R.drawable.key_broad_hum_gray;
				break;
			case EQ_AIR_KEY_MODE_WIND:
				ret = R.drawable.key_broad_wind_gray;
				break;
			default:
				ret = R.drawable.key_con_diy;
				break;
			}
		}else{
			switch (eqairkeymode) {
			case EQ_AIR_KEY_MODE_AUTO:
				ret = R.drawable.key_broad_auto_white;
				break;
			case EQ_AIR_KEY_MODE_COLD:
				ret = R.drawable.key_broad_cold_white;
				break;
			case EQ_AIR_KEY_MODE_HOT:
				ret = R.drawable.key_broad_hot_white;
				break;
				
			case EQ_AIR_KEY_MODE_HUM:
				ret = R.drawable.key_broad_hum_white;
				break;
			case EQ_AIR_KEY_MODE_WIND:
				ret = R.drawable.key_broad_wind_white;
				break;
			default:
				ret = R.drawable.key_con_diy;
				break;
			}
		}
		return ret;
	}

	public String KeyNameShowRFLamp(Context context, int key_id) {
		// Only 0x33 and the next id, 0x34, have labels, as on and off; any other id yields an
		// empty string.
		if (key_id == 0x33) {
			return context.getString(R.string.plug_on);
		} else if (key_id == 0x34) {
			return context.getString(R.string.plug_off);
		}
		return "";
	}

	public String KeyNameShowRFCurtain(Context context, Key key) {
		String keyName = "";
		// The literals match KEY_ID_CURTAIN_OPEN, CLOSE and STOP; any other id gives an empty
		// name.
		if (key.key_id == 1) {
			keyName = context.getString(R.string.eq_curtain_btn_open);
		} else if (key.key_id == 2) {
			keyName = context.getString(R.string.eq_curtain_btn_close);
		} else if (key.key_id == 3) {
			keyName = context.getString(R.string.eq_curtain_btn_stop);
		}
		return keyName;
	}
	
	/**
	 * Writes into the passed key. Only a name in the mode-temperature format ("M1T24": one mode
	 * digit, two temperature digits) is read; any other name leaves the key as it is.
	 */
	public void initAirData(Context mContext,Key key) {
		if (key.name != null&&key.name.matches("M\\dT\\d\\d")) {
			// Character 1 is the mode and characters 3-4 are the temperature: "M2T28" gives
			// air_mod 2 (hot) and air_temper 28.
			key.air_mod=Integer.parseInt(key.name.substring(1, 2));
			key.air_temper=Integer.parseInt(key.name.substring(3, 5));
			key.air_mod_name=showAirNewName(mContext, key.air_mod);
			// Must run after the two fields are set, because getAirShowName builds its text from
			// air_mod and air_temper.
			key.air_show_name=getAirShowName(mContext, key);
		}
	}

	public String AirName2KeyName(int modle, int temper) {
		// Encodes with plain %d, so mode 1 and temperature 26 give "M1T26", the form that
		// initAirData parses.
		return String.format(EQ_AIR_KEY_NAME_FORMAT, modle, temper);
	}
	
	public String KeyName2AirName(Context mContext,int modle, int temper) {
		// Builds the label directly from the arguments: for example, the cold label followed by
		// "24" and the temperature unit string.
		return showAirNewName(mContext, modle) 
				+ temper + mContext.getString(R.string.eq_air_temper_unit);
	}

	
	public String showAirNewName(Context mContext,int eqairkeymode) {
		// Starts with the cold label, so any mode other than the five constants, such as 0, shows
		// as cold.
		String spkey = mContext.getString(R.string.eq_air_btn_cold);
		switch (eqairkeymode) {
		case EQ_AIR_KEY_MODE_AUTO:
			spkey = mContext.getString(R.string.eq_air_btn_auto);
			break;
		case EQ_AIR_KEY_MODE_COLD:
			spkey = mContext.getString(R.string.eq_air_btn_cold);
			break;
		case EQ_AIR_KEY_MODE_HOT:
			spkey = mContext.getString(R.string.eq_air_btn_hot);
			break;
			
		case EQ_AIR_KEY_MODE_HUM:
			spkey = mContext.getString(R.string.eq_air_btn_hum);
			break;
		case EQ_AIR_KEY_MODE_WIND:
			spkey = mContext.getString(R.string.eq_air_btn_wind);
			break;
		default:
			break;

		}
		return spkey;
	}
	
	
	
	public String getAirShowName(Context mContext,Key key) {
		String showNmame=key.name;
		// This test only needs an M and a T somewhere in the name, which is looser than
		// initAirData's pattern. Such a name is replaced using whatever air_mod and air_temper
		// hold, while any other name, null included, is returned unchanged.
		if (key.name != null&&key.name.contains("M")&&key.name.contains("T")) {
			
			showNmame=key.showAirNewName(mContext, key.air_mod) + (key.air_temper)
			+ mContext.getString(R.string.eq_air_temper_unit);
		}
		return showNmame;
	}

}
