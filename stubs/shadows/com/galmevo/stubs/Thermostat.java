// Stand-in for the thermostat (VRV wire controller) part of clib_jni: each thermostat's power, mode, set point, fan and room temperature.
package com.galmevo.stubs;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtZykt;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.TempCurve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The state of each thermostat (by serial); commands change it as the device would. */
public final class Thermostat {
	public static final int SUB_THERMOSTAT = Slave.IJ_THERMOTAT;
	public static final int EXT_THERMOSTAT = Slave.ETYPE_IJ_IXNEZO_THERMOSTAT;
	private static final int MIN_TEMP = 5;
	private static final int MAX_TEMP = 35;

	private static final Map<Long, KxmThermost> states = new HashMap<Long, KxmThermost>();
	/** Each thermostat's smart control: the range it keeps the room in, on which days and hours. */
	private static final Map<Long, AcTempCtrl> smart = new HashMap<Long, AcTempCtrl>();
	/** Each thermostat's temperature curve: a set point (or off) for each hour of the period. */
	private static final Map<Long, AcTempCurve> curves = new HashMap<Long, AcTempCurve>();
	/** Each thermostat's timers, each with the mode and set point it starts (CommTimerExtZykt). */
	private static final Map<Long, List<CommTimer>> timers = new HashMap<Long, List<CommTimer>>();

	private Thermostat() {
	}

	static void reset() {
		states.clear();
		smart.clear();
		curves.clear();
		timers.clear();
	}

	/** The thermostat's timers. */
	public static List<CommTimer> timers(long sn) {
		return timers.computeIfAbsent(sn, k -> new ArrayList<CommTimer>());
	}

	/** Takes a timer; an advance one (type 4, 5) starts a mode (1-4) and set point (5-35). See RfGateway.putTimer. */
	static int putTimer(long sn, CommTimer t) {
		CommTimerExtZykt ext = t == null ? null : (CommTimerExtZykt) t.extInfo;
		if (ext != null && t.type >= CommTimer.UT_TYPE_ADVANCE_TIMER && (ext.mode < 1 || ext.mode > 4 || ext.tmp < MIN_TEMP || ext.tmp > MAX_TEMP)) {
			return CLib.RS_INVALID_PARAM;
		}
		return RfGateway.putTimer(timers(sn), t);
	}

	/** The thermostat with this serial: off, cooling (mode 1) to 26 in a room at 30, fan 1. */
	public static KxmThermost state(long sn) {
		KxmThermost t = states.get(sn);
		if (t == null) {
			t = new KxmThermost();
			t.mode = 1;
			t.setting_temp = 26;
			t.room_temp = 30;
			t.fan_speed = 1;
			states.put(sn, t);
		}
		return t;
	}

	/** Fills a thermostat's DevInfo with what it reports now; false for other devices. */
	static boolean fill(DevInfo dev) {
		if (dev.sub_type != SUB_THERMOSTAT) {
			return false;
		}
		dev.com_udp_info = new CommUdpInfo();
		dev.com_udp_info.sub_type = dev.sub_type;
		dev.com_udp_info.ext_type = dev.ext_type;
		dev.com_udp_info.device_info = RfGateway.copy(state(dev.sn));
		dev.com_udp_info.is_support_public_utc_temp_ac_ctrl = true;
		dev.com_udp_info.has_utc_temp_ctrl_data = true;
		dev.com_udp_info.tac = RfGateway.copy(smart(dev.sn));
		dev.com_udp_info.is_support_utc_temp_curve = true;
		dev.com_udp_info.temp_curve = new AcTempCurve[] { RfGateway.copy(curve(dev.sn)) };
		dev.com_udp_info.comm_timer = RfGateway.timerInfo(timers(dev.sn));
		return true;
	}

	/** The thermostat's temperature curve; a new one is off and has no hours set (count 0). */
	public static AcTempCurve curve(long sn) {
		return curves.computeIfAbsent(sn, k -> new AcTempCurve());
	}

	/** Takes a curve: count hours, each off (flag 0x10) or at a set point within 5-35. */
	static int setCurve(long sn, AcTempCurve c) {
		if (c == null || c.curves == null || c.count != c.curves.length) {
			return CLib.RS_INVALID_PARAM;
		}
		for (TempCurve t : c.curves) {
			if (t == null || (t.flag != 0x10 && (t.tmp < MIN_TEMP || t.tmp > MAX_TEMP))) {
				return CLib.RS_INVALID_PARAM;
			}
		}
		curves.put(sn, RfGateway.copy(c));
		return CLib.RS_OK;
	}

	/** The thermostat's smart control; a new one is off and unset (temp_min 0). */
	public static AcTempCtrl smart(long sn) {
		AcTempCtrl c = smart.get(sn);
		if (c == null) {
			c = new AcTempCtrl();
			smart.put(sn, c);
		}
		return c;
	}

	/** Takes a smart control: a range within 5-35 and hours 0-23. */
	static int setSmart(long sn, AcTempCtrl c) {
		if (c == null || c.temp_min < MIN_TEMP || c.temp_max > MAX_TEMP || c.temp_min > c.temp_max
				|| c.begin_hour < 0 || c.begin_hour > 23 || c.end_hour < 0 || c.end_hour > 23) {
			return CLib.RS_INVALID_PARAM;
		}
		smart.put(sn, RfGateway.copy(c));
		return CLib.RS_OK;
	}

	/** action: 1 power, 2 mode (1-4), 3 set point, 4 fan speed (1-4), 5 energy saving (28 cooling, 16 otherwise). */
	static int control(long sn, byte action, byte value) {
		KxmThermost t = state(sn);
		switch (action) {
		case 1:
			t.onoff = value != 0;
			return CLib.RS_OK;
		case 2:
		case 4:
			if (value < 1 || value > 4) {
				return CLib.RS_INVALID_PARAM;
			}
			if (action == 2) {
				t.mode = value;
			} else {
				t.fan_speed = value;
			}
			return CLib.RS_OK;
		case 3:
			if (value < MIN_TEMP || value > MAX_TEMP) {
				return CLib.RS_INVALID_PARAM;
			}
			t.setting_temp = value;
			t.energy_cons = false;
			return CLib.RS_OK;
		case 5:
			t.energy_cons = value != 0;
			if (t.energy_cons) {
				t.setting_temp = (byte) (t.mode == 1 ? 28 : 16);
			}
			return CLib.RS_OK;
		default:
			return CLib.RS_INVALID_PARAM;
		}
	}
}
