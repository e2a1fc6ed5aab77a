/*
 * Holds the control state of an RF lamp and sends it to devices through CLib. Several fields
 * change meaning by lamp type and mode: r carries the layer id for layered lamps, cold the pause
 * state of a colour belt, and action the cold-light brightness or belt speed. Setters and their
 * getters must therefore be used as matching pairs. The constructor runs resetValues, and
 * setLightState chooses the CLib call, taking the advanced remote-control path when advanceGroup
 * and advanceHandles are both set.
 */
package com.ixnezo.clib;

import android.graphics.Color;

import com.ixnezo.utils.MyUtils;

import java.util.List;

public class RFLightState {
	public int lamp_type;
	public boolean power;
	/**
	 * In layered-lamp modes this holds the layer id (1 upper, 2 lower, 3 double) rather than a red
	 * value; getLayerMode reads it back.
	 */
	public int r = 0;
	public int g = 0;
	public int b = 0;
	/**
	 * RGB brightness as a percent; getRGBLight and getLightValues treat 0 and out-of-range values
	 * specially.
	 */
	public int l;
	/**
	 * Colour temperature for white light, but for colour belts it stores the RGB_BELT_* pause or
	 * flash state.
	 */
	public int cold;
	/**
	 * Cold-light brightness read through getColdLight; for belts it is the speed.
	 */
	public int action;
	public int ctrl_mode;
	public static final int RF_LIGHT_MODEID_PART = 67;
	public static final int RF_LIGHT_MODEID_PROFUSION = 68;
	public static final int RF_LIGHT_RGB_MODEID = 7;
	public static final int RF_LIGHT_BRIGHT_MODEID = 10;
	public static final int RF_LIGHT_NIGHT_MODEID = 8;
	public static final int RF_LIGHT_ZHONGXING_MODEID = 9;
	public static final int RF_LIGHT_WARM_MODEID = 11;
	public static final int RF_NIGHT_MODE_VALUE = 1;
	public int modeId;

	/*
	 * 颜色定义
	 */
	public static final int RF_LIGHT_COLOR_BRIGHT = 16777215;
	public static final int RF_LIGHT_COLOR_COLD = 1960374;
	public static final int RF_LIGHT_COLOR_CUTE = 15753874;
	public static final int RF_LIGHT_COLOR_MOONLIGHT = 3754411;
	public static final int RF_LIGHT_COLOR_READ = 16764224;
	public static final int RF_LIGHT_COLOR_WARM = 15897361;

	/*
	 * RGB灯模式ID定义
	 */
	public static final int RF_LIGHT_MODEID_LIGHT = 1; // 晨光
	public static final int RF_LIGHT_MODEID_MOONLIGHT = 2; // 月光
	public static final int RF_LIGHT_MODEID_READ = 3; // 阅读
	public static final int RF_LIGHT_MODEID_COLD = 4; // 光源
	public static final int RF_LIGHT_MODEID_WARM = 5; // 浪漫
	public static final int RF_LIGHT_MODEID_CHARM = 6; // 魅影

	public static final int RF_LIGHT_MODEID_AUTO = 71; // 系统自动
	public static final int RF_LIGHT_MODEID_NEON = 70; // 缤纷
	public static final int RF_LIGHT_MODEID_TIME = 69; // 随心刷新
	public static final int RF_LIGHT_MODEID_COSPLA = 65; // COSPLAY
	public static final int RF_LIGHT_MODEID_THINK = 66;	//心情闪烁
	public static final int RF_LIGHT_MODEID_RGB_FLASH = 88; //RGB闪烁
	public static final int RF_LIGHT_MODEID_RGB_FADE = 87; //RGB渐变
	public static final int RF_LIGHT_MODEID_QICAI_FLASH = 85; //七彩闪烁
	public static final int RF_LIGHT_MODEID_QICAI_STROBE = 86; //七彩频闪
	public static final int RF_LIGHT_MODEID_QICAI_AUTO = 90; //七彩自动
	public static final int RF_LIGHT_MODEID_QICAI_FADE = 89; //七彩渐变
	//cold light
	public static final int RF_LIGHT_COLD_WARM = 0;
	public static final int RF_LIGHT_COLD_WHITE = 100;
	public static final int RF_LIGHT_COLD_NEUTER = 50;

	public static final int RF_LIGHT_COLD_MODE_LIGHT = 100;
	public static final int RF_LIGHT_INIT_VALUE = 100;
	public static final int RF_LIGHT_INIT_COLD_VALUE = 50;

	public static final int BELT_MAX_SPEED = 255;
	public static final int MIN_LIGHT_OFFSET = 1;

	// 七彩灯带状态
	public static final int RGB_BELT_PAUSE = 0;
	public static final int RGB_BELT_FLASH = 1;
	public static final int RGB_BELT_FADE = 2;
	public static final int RGB_BELT_STROBE = 3;


	// 设备类型定义
	public static final int LIGHT_TYPE_WC_WITH_RGB = 1; // 混合灯
	public static final int LIGHT_TYPE_WC = 2; // 双温灯
	public static final int LIGHT_TYPE_WC_AND_RGB = 3; // HB7
	public static final int LIGHT_TYPE_WC_LAYER = 4; // 双层灯
	public static final int LIGHT_TYPE_SMART_SWITCH = 5;// 智能开关

	public static final int LIGHT_TYPE_C_ONLY = 6; // 单色灯
	public static final int LIGHT_TYPE_C_OR_RGB = 7;// CW
	public static final int LIGHT_TYPE_RGB_ONLY = 8; // 奇彩
	public static final int LIGHT_TYPE_RGB_BELT = 9;	// 七彩灯带
	
	
	public static final int LED_UI_WC_UPPER = 8;
	public static final int LED_UI_WC_LOWER = 9; 
	public static final int LED_UI_WC_DOUBLE = 10;	
	public static final int LED_UI_RGB = 11; 
	public static final int LED_UI_SMART_SWITCH = 12; // 智能开关
	public static final int LED_UI_POWER_SWITCH = 13; // 电源开关
	public static final int LED_UI_C_ONLY = 14; // 冷光灯
	public static final int LED_UT_RGB_BELT = 15;	// 七彩灯带
	
	
	
	public static final int LED_FLGAS_USE_DA = 0x01;   	// 是否使用DA通道
	public static final int LED_FLAGS_DATA = 0x02;   		// 是否处于数据状态
	public static final int LED_FLAGS_POWER_FAULT = 0x04; // 是否电源故障
	
	
	public static final int WC_LAYER_UPPER = 1;
	public static final int WC_LAYER_LOWER = 2;
	public static final int WC_LAYER_DOUBLE = 3;
	
	public byte flag;// LED_FLGAS_USE_DA 等标志位
	

	public boolean is_support_rgb;
	public boolean is_support_color_temp;
	

	public int gwHandle;
	public RFLampRmtCtrlInfo advanceGroup;
	public List<Long> advanceSns;
	public List<Integer> advanceHandles;
	public int remote_count;
	public RFLampRmtCtrlInfo[] r_info;
	
	// 根据场景提取颜色值
    public int value;
    

	/**
	 * Copies references: afterwards this state and tag share the same advanceGroup object and the
	 * same advanceSns and advanceHandles lists.
	 */
	public void setAdvance(RFLightState tag) {
	 		this.advanceGroup = tag.advanceGroup;
	 		this.advanceSns = tag.advanceSns;
			this.advanceHandles = tag.advanceHandles;
			gwHandle = tag.gwHandle;
	}
	public RFLightState(int type) {
		lamp_type = type;
		// lamp_type is set separately because resetValues leaves it untouched.
		resetValues();
	}

	/**
	 * Restores full white at brightness 100, temperature 50, cold brightness 100, power on and
	 * mode 9; lamp_type, flag and the advance fields are kept.
	 */
	public void resetValues() {
		l = 100;
		r = 255;
		g = 255;
		b = 255;
		cold = RF_LIGHT_INIT_COLD_VALUE;
		action = 100;
		power = true;
		modeId = RF_LIGHT_ZHONGXING_MODEID;
	}
	
	public void setDAStatus(boolean open) {
		// Both branches set LED_FLGAS_USE_DA, and the assignment replaces the whole byte, so
		// LED_FLAGS_POWER_FAULT is cleared either way: open gives 0x03, closed 0x01.
		flag = (byte) (open?( LED_FLGAS_USE_DA | LED_FLAGS_DATA):(LED_FLGAS_USE_DA) );
	}
	
	public boolean getDAStatus() {
		// Only the data bit counts, so a flag of 0x01 reads as closed.
		return ((flag & LED_FLAGS_DATA)  == LED_FLAGS_DATA);
	}

	public void setValues(int rgb, int light, int cold, int action) {
		// Plain colour settings always use mode 7 (RF_LIGHT_RGB_MODEID).
		setValues(rgb, light, cold, RF_LIGHT_RGB_MODEID, action);
	}

	public void setNightMode(int rgb, int light, boolean isSupportRGB) {
		// Only a type 3 lamp that supports RGB keeps its colour; otherwise rgb and light become 0,
		// leaving r, g, b and l at 0 via setRGB.
		if (lamp_type != LIGHT_TYPE_WC_AND_RGB || isSupportRGB == false) {
			rgb = 0;
			light = 0;
		}
		setValues(rgb, light, RF_LIGHT_COLD_NEUTER,
				RF_LIGHT_NIGHT_MODEID, RF_NIGHT_MODE_VALUE);
		power = true;

	}
	
	/**
	 * r records the chosen layer, and b, l, cold and action get fixed night values: upper gives b
	 * 0, l 0, cold 50, action 1. Lower gives b 50, l 1, cold 0, action 0. Any other id gets b 50,
	 * l 1, cold 50, action 1.
	 */
	public void setLayerNightMode(int id) {
		r = id;
		modeId = RF_LIGHT_NIGHT_MODEID;
		power = true;
		if (id == WC_LAYER_UPPER) {
			b = RF_LIGHT_COLD_WARM;
			l = 0;
			cold = RF_LIGHT_COLD_NEUTER;
			action = RF_NIGHT_MODE_VALUE;	
		} else if (id == WC_LAYER_LOWER) {	
			b = RF_LIGHT_INIT_COLD_VALUE;
			l = RF_LIGHT_INIT_VALUE - 99;
			cold = RF_LIGHT_COLD_WARM;
			action = RF_LIGHT_COLD_WARM;
		} else {
			b = RF_LIGHT_INIT_COLD_VALUE;
			l = RF_LIGHT_INIT_VALUE - 99;
			cold = RF_LIGHT_COLD_NEUTER;
			action = RF_NIGHT_MODE_VALUE;
		}
	}
	/**
	 * Layer values reuse colour fields: r is the layer id, cold the layer brightness, action the
	 * layer night value, b the bottom brightness and l the mode brightness. getLayerMode,
	 * getLayerCold and getLayerColdLight read them back.
	 */
	public void setLayerValues(int layerId, int layerBright, int layerModelNight, int bottomBright, int modelBright) {
		r = layerId;
		cold = layerBright;
		action = layerModelNight;
		b = bottomBright;
		l = modelBright;
	}

	/**
	 * rgb is a packed colour split into r/g/b, and light goes to l.
	 */
	public void setValues(int rgb, int light, int cold, int modeId, int action) {
		// Example: rgb 0xFF8000 gives r 255, g 128, b 0; the alpha byte is ignored.
		setRGB(rgb);
		this.l = light;
		this.cold = cold;
		this.modeId = modeId;
		this.action = action;
	}

	public int setLightState(int... handles) {
		// On the advanced path the handles argument is ignored and only the low two bits of key_id
		// are sent, e.g. key_id 6 goes out as 2.
		if (isAdvLight()) {
			return CLib.ClRFLampRmtCtrl(gwHandle, advanceGroup.remote_id, 
					(byte) (advanceGroup.key_id & 0x03), this);
		}
		// A single handle returns the CLib result directly. Several handles return 0 whatever each
		// call returned, and an empty array sends nothing and returns 0.
		if (handles != null && handles.length == 1) {
			return CLib.ClRFLightState(handles[0], this);
		} else {
			for (int iter : handles) {
				// Slave handles get ClRFLightState, other handles ClYinsuLampCtrl, both with this
				// same state object.
				if (MyUtils.isSlaveHandle(iter)) {
					CLib.ClRFLightState(iter, this);
				} else {
					CLib.ClYinsuLampCtrl(iter, this);
				}
			}
			return 0;
		}
	}

	public void setRGB(int RGBcolor) {
		this.r = Color.red(RGBcolor);
		this.g = Color.green(RGBcolor);
		this.b = Color.blue(RGBcolor);
	}
	
	public int getRGB() {
		// Color.rgb adds an opaque alpha, so the result has 0xFF in its top byte even when setRGB
		// was given a value without alpha.
		return Color.rgb(r, g, b);
	}	
	
	public int getCold() {
		return cold;
	}

	public int getRGBLight() {
		// Values outside 1..100 count as full brightness, so 0 or 150 give 100.
		return (l > 0 && l <= 100) ? l : 100;
	}
	

	
	public int getColdLight() {
		// 0 reads as 100, so a state zeroed by cleanLightStatus reports full cold brightness.
		return action == 0 ? 100 : action;
	}
	
	public int getLayerCold() {
		return b;
	}
	
	public int getLayerColdLight() {
		return getRGBLight();
	}
	
	/**
	 * 255 requests the stored l. For example, l 0 gives 100, l -3 gives 1 and l 40 gives 40; any
	 * other percent, such as 60, comes back unchanged.
	 */
	public int getLightValues(int percent) {
		// 255 表示取当前亮度
		if (percent == 255) {
			percent = l;
			if (percent == 0) {
				return 100;
			}
			if (percent < 1) {
				percent = 1;
			}
		}
		return percent;
	}

	public int getLayerMode() {
		// Any stored r outside 1..3, including a red value like 255, reads as the upper layer.
		if (r > WC_LAYER_DOUBLE || r < WC_LAYER_UPPER)
			return WC_LAYER_UPPER;
		return r;
	}

	/**
	 * Zeroes colour and both brightness fields but keeps cold, modeId, power and lamp_type.
	 */
	public void cleanLightStatus() {
		r = 0;
		g = 0;
		b = 0;
		l = 0;
		action = 0;
	}

	public boolean isDataInvalid() {
		return lamp_type == 0;
	}

	public boolean isRGBMode() {
		// Every mode except 0 and the white modes 8–11 counts as RGB, so 7, 1–6 and 65–90 all
		// return true.
		return modeId != RF_LIGHT_NIGHT_MODEID
				 && modeId != RF_LIGHT_ZHONGXING_MODEID
				&& modeId != RF_LIGHT_BRIGHT_MODEID
				&& modeId != RF_LIGHT_WARM_MODEID
				&& modeId != 0;
	}
	public boolean isStaticRGBMode() {
		// Static colours are scene ids 1–5 plus mode 7; 6 (CHARM) and the 65+ ids are excluded.
		return isRGBMode() && ((modeId >= RF_LIGHT_MODEID_LIGHT && modeId <= RF_LIGHT_MODEID_WARM) || modeId == RF_LIGHT_RGB_MODEID);
	}
	public boolean isRGBType() {
		return lamp_type == LIGHT_TYPE_WC_AND_RGB || lamp_type == LIGHT_TYPE_WC_WITH_RGB  
				|| lamp_type == LIGHT_TYPE_RGB_BELT || lamp_type == LIGHT_TYPE_C_OR_RGB
				|| lamp_type == LIGHT_TYPE_RGB_ONLY;
	}
	public boolean isScenceModeId() {
		// 单色情景模式ID：1~6， RGB灯光情景模式ID：65~71
		return (modeId >= RF_LIGHT_MODEID_LIGHT && modeId <= RF_LIGHT_MODEID_CHARM)
				|| (modeId >= RF_LIGHT_MODEID_COSPLA && modeId <= RF_LIGHT_MODEID_AUTO);
	}
	//  七彩灯带的灯光是不是处于暂停状态
	public boolean isBeltPaused() {
		return cold == RGB_BELT_PAUSE;
	}
	
	public void setBeltPaused(boolean pause) {
		// Unpausing always sets flash (1), not any earlier fade or strobe state.
		cold = pause ? RGB_BELT_PAUSE: RGB_BELT_FLASH;
	}
	
	public void setBeltSpeed(int value) {
		// A speed of 0 is stored as 1, and getBeltSpeed also reads 0 as 1, so speed never reports
		// 0.
		action = value == 0 ? RGB_BELT_FLASH : value;
	}
	public int getBeltSpeed() {
		return action == 0? RGB_BELT_FLASH : action;
	}
	
	public boolean isLightBelt() {
		return lamp_type == LIGHT_TYPE_RGB_BELT;
	}
	
	/**
	 * Tests the given type, not this lamp's lamp_type.
	 */
	public boolean isNotSupportRGBColor(int type) {
		return type == LIGHT_TYPE_WC
				|| type == LIGHT_TYPE_WC_LAYER
				|| type == LIGHT_TYPE_SMART_SWITCH
				|| type == LIGHT_TYPE_C_ONLY;
	}

	@Override
	public String toString() {
		// Labels follow the field roles: rgb_l is l, c is cold and c_l is action.
		StringBuffer buf = new StringBuffer();
		buf.append("power=");
		buf.append(power);
		buf.append(",r=");
		buf.append(r);
		buf.append(",g=");
		buf.append(g);
		buf.append(",b=");
		buf.append(b);
		buf.append(",rgb_l=");
		buf.append(l);
		buf.append(",c=");
		buf.append(cold);
		buf.append(",c_l=");
		buf.append(action);
		buf.append(",m_id=");
		buf.append(modeId);
		buf.append(",lamp_type=");
		buf.append(lamp_type);
		return buf.toString();
	}
	
	/**
	 * Returns the first r_info entry whose isAdvanceKey is true, or null when r_info is null,
	 * empty or has no such entry.
	 */
	public RFLampRmtCtrlInfo isBigLight() {
		if (r_info != null && r_info.length > 0) {
			for (RFLampRmtCtrlInfo iter : r_info) {
				if (iter.isAdvanceKey()) {
					return iter;
				}
			}
		}
		return null;
	}
	
	public boolean isAdvLight() {
		// advanceSns is not checked; the advanced path in setLightState reads only advanceGroup
		// and gwHandle.
		return advanceGroup != null && advanceHandles != null;
	}
	
	/**
	 * Unboxes advanceHandles into an array in list order; returns null when the list is unset.
	 */
	public int[] getAdvHandles() {
		if (advanceHandles == null) return null;
		int[] handels = new int[advanceHandles.size()];
		for (int i = 0 ; i < handels.length; i++) {
			handels[i] = advanceHandles.get(i);
		}
		return handels;
	}
	
	public int getPageType() {
		// lamp_type 0 is treated as type 3, so invalid data gives page 3.
		int type = isDataInvalid() ? LIGHT_TYPE_WC_AND_RGB : lamp_type;

		 if (type == LIGHT_TYPE_SMART_SWITCH) {
			return 16;
		} else if (type == LIGHT_TYPE_C_ONLY) {
			return 32;
		} else if (type == LIGHT_TYPE_C_OR_RGB) {
			return 33;
		} else if (type == LIGHT_TYPE_RGB_BELT) {
			return 64;
		} else if (type == LIGHT_TYPE_RGB_ONLY) {
			return 1;
		} else if (type == LIGHT_TYPE_WC_LAYER) {
			return 2;
		} else if (type == LIGHT_TYPE_WC_AND_RGB
				|| type == LIGHT_TYPE_WC_WITH_RGB) {
			return 3;
		} else {
			// LIGHT_TYPE_WC (2) and any unknown type share page 2 with the layered lamp.
			return 2;
		}

	}
	
	/**
	 * Returns the slave's private data only when it is an RFLightState, else null. The returned
	 * object is the stored one, so changes to it show in the slave's record.
	 */
	public static RFLightState getRFLightStateBySlave(Slave sub) {
		if (sub != null && sub.rfdev.dev_priv_data != null 
				&& sub.rfdev.dev_priv_data instanceof RFLightState) {
			return (RFLightState) sub.rfdev.dev_priv_data;			
		} 
		return null;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj != null) {
			if (obj instanceof RFLightState) {
				RFLightState state = (RFLightState) obj;
				// cold, flag, the capability flags and the advance fields are not compared, so
				// states differing only in colour temperature are equal.
				return this == state || (lamp_type == state.lamp_type
						&& power == state.power && r == state.r 
						&& g == state.g && b == state.b
						&& l == state.l  && action == state.action
						&& modeId == state.modeId);
			}
			else
				return false;
		}
		return false;
	}
}
