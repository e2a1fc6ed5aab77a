/*
 * Holds the status record of an RF sub-device (type, control counters, work schedule, per-type
 * private data, alarm and history info) and converts between internal device-type ids and external
 * type codes. The two converters mirror each other. Listed types go through explicit switches.
 * Most ids in the 256–767 block pass through unchanged. Anything still unresolved is handed to
 * WuDev's static lookup. isHutlonDtType classifies ids using the same block.
 */
package com.ixnezo.clib;

import com.ixnezo.devtype.WuDev;

public class RFDevStatu {
	public int dev_type; // 设备类型
	public short linkretry;
	public int ctrl_min;
	public int ctrl_max;
	public int ctrl_msec;
	public long ctrl_total; // 受控时间
	public int ctrl_ok;
	public int ctrl_fail;
	public int rfrx;
	public byte work;
	public byte is_ctrl;
	public short work_list_cnt;
	public RFDevWorkT work_list[]; // 工作时间表
	/**
	 * Per-type payload; RFLightState.getRFLightStateBySlave casts it to RFLightState, but only
	 * when it holds one.
	 */
	public Object dev_priv_data;
	public RfCommAlarmInfo cai;
	public RfCommHistoryInfo chi;
	// ///dev type begin
	public final static int D_T_UNKNOWN = 0;
	public final static int D_T_MIN = 1;

	public final static int D_T_SCENE_CONTROOLER = 64;
	public final static int D_T_WK_AIR = 65;
	public final static int D_T_ZHDJ = 66;

	public final static int D_T_LAMP = 0x22;
	public final static int D_T_DOOR_LOCK = 0x23;
	public final static int D_T_DOOR_MAGNET = 0x24;
	public final static int D_T_DHX_SWITCH = 0x25;
	public final static int D_T_YT_DOOR_LOCK = 38;
	public final static int D_T_HM_MAGNET = 39;
	public final static int D_T_HM_BODY_DETECT = 40;
	public final static int D_T_HM_TEMP_HM = 41;
	public final static int D_T_DWHF = 42;
	public final static int D_T_DOOR_MAGNETV2 = 43;
	public final static int D_T_KTCZ = 48;
	public final static int D_T_HTLLOCK = 49; // 锁类设备
	public final static int D_T_GAS = 0x32;
	public final static int D_T_QSJC = 0x33;
	public final static int D_T_DWYK = 0x34;

	public final static int D_T_DWYKHF = 0x48;

	public final static int D_T_HEATING_VALVE = 0x35;
	public final static int D_T_HMCO = 0x36;
	public final static int D_T_CH2O = 0x37;
	public final static int D_T_HMYW = 0x38;
	public final static int D_T_HMQJ = 0x39;
	public final static int D_T_DHXZH_SWITCH = 0x4B;
	public final static int D_T_DHXCP_SWITCH = 0x4C;

	public final static int D_T_DWYSTGQ = 0x4D;

	public final static int D_T_LAMP_START = 0x50;
	public final static int D_T_LAMP_END = 0x5F;

	public static final int D_T_WK_AIR2 = 0x61;
	public static final int D_T_YSD = 0x62;
	public static final int D_T_CDQJMB = 0x63;
	public static final int D_T_LIGHT_SENSE = 0x64;

	public static final int D_T_DHXYS_SWITCH = 102;

	/**
	 * Start of the block the converters pass through numerically: D_T_To_Exttype keeps ids 257–511
	 * and 513–766 as they are, and exttype_To_D_T keeps 257–510 and 513–766.
	 */
	public final static int D_T_S2_START = 256;
	public final static int D_T_S3_START = 512;
	public final static int D_T_S3_END = 767;

	public final static int D_T_MAX = 768;

	// 设备类型相关之间的转换	
	public static int D_T_To_Exttype(int dttype) {
		// 0xff marks "not resolved yet", and any path that leaves it at 0xff ends in the WuDev
		// fallback below. Nearly every listed case maps a type to its own numeric value, e.g.
		// D_T_LAMP 0x22 gives 34 and D_T_DWYKHF 0x48 gives 72.
		int exttype = 0xff;
		switch (dttype) {
		case D_T_LAMP: {
			exttype = 34;
		}
			break;
		case D_T_DOOR_LOCK: {
			exttype = 35;
		}
			break;
		case D_T_DOOR_MAGNET: {
			exttype = 36;
		}
			break;
		case D_T_DHX_SWITCH: {
			exttype = 37;
		}
			break;
		case D_T_YT_DOOR_LOCK:
			exttype = 38;
			break;
		case D_T_HM_MAGNET:
			exttype = 39;
			break;
		case D_T_HM_BODY_DETECT:
			exttype = 40;
			break;
		case D_T_HM_TEMP_HM:
			exttype = 41;
			break;
		case D_T_DWHF:
			exttype = 42;
			break;
		case D_T_DOOR_MAGNETV2:
			exttype = 43;
			break;

		case D_T_KTCZ:
			exttype = 48;
			break;
		case D_T_HTLLOCK:
			exttype = 49;
			break;
		case D_T_GAS:
			exttype = 50;
			break;
		case D_T_QSJC:
			exttype = 51;
			break;
		case D_T_DWYK:
			exttype = 52;
			break;

		case D_T_DWYKHF:
			exttype = 0x48;
			break;
		case D_T_HEATING_VALVE:
			exttype = 53;
			break;
		case D_T_HMCO:
			exttype = 54;
			break;
		case D_T_CH2O:
			exttype = 55;
			break;
		case D_T_HMYW:
			exttype = 56;
			break;
		case D_T_HMQJ:
			exttype = 57;
			break;
		case D_T_SCENE_CONTROOLER:
			exttype = 64;
			break;
		case D_T_WK_AIR:
			exttype = 65;
			break;
		case D_T_ZHDJ:
			exttype = 66;
			break;

		case D_T_DHXZH_SWITCH: {
			exttype = 75;
		}
			break;

		case D_T_DHXCP_SWITCH: {
			exttype = 76;
		}
			break;
		
		case D_T_DWYSTGQ: {
			exttype = 0x4D;
		}
			break;
		case D_T_DHXYS_SWITCH: {
			exttype = 0x66;
		}
			break;

		case D_T_WK_AIR2: {
			exttype = 0x61;
		}
			break;
		case D_T_YSD: {
			exttype = 0x62;
		}
			break;
		case D_T_CDQJMB: {
			exttype = 0x63;
		}
			break;
		case D_T_LIGHT_SENSE: {
			exttype = 0x64;
		}
			break;


		default: {
			// Identity mapping for the 256-based and 512-based blocks, so dttype 300 gives 300.
			// The bounds are exclusive, so 256, 512 and 767 land in the else branch.
			if (dttype > 0x100 && dttype < 0x200) {
				exttype = 256 + (dttype - 256);
			} else if (dttype > 0x200 && dttype < 0x2ff) {
				exttype = 512 + (dttype - 512);
			} else {
				exttype = 0xff;
			}
		}
			break;
		}
		// Example: dttype 0x10 matches no case and no range, keeps 0xff and is resolved by
		// WuDev.sDttype2Exttype, whose result is returned as is.
		if (exttype == 0xff) {
			exttype = WuDev.sDttype2Exttype(dttype);
		}
		return exttype;
	}

	/**
	 * Inverse of D_T_To_Exttype. D_T_UNKNOWN (0) marks an unresolved code, and explicit cases
	 * return the matching constant, e.g. 34 gives D_T_LAMP and 0x48 gives D_T_DWYKHF. Codes still
	 * at 0 afterwards go to WuDev.sExttype2Dttype. Several case labels are the D_T constants
	 * themselves, which works only because those codes equal the type values.
	 */
	public static int exttype_To_D_T(int exttype) {
		int dttype = D_T_UNKNOWN;
		switch (exttype) {
		case 34:// D_T_LAMP:
			dttype = D_T_LAMP;
			break;
		case 35:// :D_T_DOOR_LOCK:
			dttype = D_T_DOOR_LOCK;
			break;
		case 36:// :D_T_DOOR_MAGNET:
			dttype = D_T_DOOR_MAGNET;
			break;
		case 37:// :D_T_DHX_SWITCH:
			dttype = D_T_DHX_SWITCH;
			break;
		case D_T_YT_DOOR_LOCK:
			dttype = D_T_YT_DOOR_LOCK;
			break;
		case D_T_HM_MAGNET:
			dttype = D_T_HM_MAGNET;
			break;
		case D_T_HM_BODY_DETECT:
			dttype = D_T_HM_BODY_DETECT;
			break;
		case D_T_HM_TEMP_HM:
			dttype = D_T_HM_TEMP_HM;
			break;
		case D_T_DWHF:
			dttype = D_T_DWHF;
			break;
		case D_T_DOOR_MAGNETV2:
			dttype = D_T_DOOR_MAGNETV2;
			break;
		case D_T_KTCZ:
			dttype = D_T_KTCZ;
			break;
		case D_T_HTLLOCK:
			dttype = D_T_HTLLOCK;
			break;
		case D_T_GAS:
			dttype = D_T_GAS;
			break;
		case D_T_QSJC:
			dttype = D_T_QSJC;
			break;
		case D_T_DWYK:
			dttype = D_T_DWYK;
			break;

		case D_T_DWYKHF:
			dttype = D_T_DWYKHF;
			break;

		case D_T_HEATING_VALVE:
			dttype = D_T_HEATING_VALVE;
			break;
		case D_T_HMCO:
			dttype = D_T_HMCO;
			break;
		case D_T_CH2O:
			dttype = D_T_CH2O;
			break;
		case D_T_HMYW:
			dttype = D_T_HMYW;
			break;
		case D_T_HMQJ:
			dttype = D_T_HMQJ;
			break;
		case 64:
			dttype = D_T_SCENE_CONTROOLER;
			break;
		case 65:
			dttype = D_T_WK_AIR;
			break;
		case 66:
			dttype = D_T_ZHDJ;
			break;

		case 0x4B: {
			dttype = D_T_DHXZH_SWITCH;
		}
			break;
		case 0x4C: {
			dttype = D_T_DHXCP_SWITCH;
		}
			break;
		case 0x4D: {
			dttype = D_T_DWYSTGQ;
		}
			break;

		case 0x61: {
			dttype = D_T_WK_AIR2;
		}
			break;
		case 0x62: {
			dttype = D_T_YSD;
		}
			break;
		case 0x63: {
			dttype = D_T_CDQJMB;
		}
			break;
		case 0x64: {
			dttype = D_T_LIGHT_SENSE;
		}
			break;

		case 0x66: {
			dttype = D_T_DHXYS_SWITCH;
		}
			break;


		default: {
			// Pass-through ranges here are 257–510 and 513–766; 511 is outside them, so it goes to
			// the WuDev lookup rather than mapping to itself.
			if (exttype > 256 && exttype < 511) {
				dttype = 256 + (exttype - 256);
			} else if (exttype > 512 && exttype < 767) {
				dttype = 512 + (exttype - 512);
			} else {
				dttype = D_T_UNKNOWN;
			}
		}
			break;
		}
		if (dttype == D_T_UNKNOWN) {
			dttype = WuDev.sExttype2Dttype(exttype);
		}
		return dttype;
	}
	// 是否是该厂商锁类设备
	public static boolean isHutlonDtType(int dttype) {
		// Example: 49 and 300 give true, 512 is excluded explicitly, and 256 and 767 fail the open
		// bounds and give false.
		if (dttype == D_T_HTLLOCK || (dttype > 256 && dttype < 767)) {
			// 512 单独排除
			return (dttype != 512);
		} else {
			return false;
		}

	}
}
