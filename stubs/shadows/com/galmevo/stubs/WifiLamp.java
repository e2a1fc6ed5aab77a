// Stand-in for the Wi-Fi lamp part of clib_jni (colour lamps and dimmable lamps): each lamp's power, colour, brightness and white
// (a colour lamp's timers too);
// and, kept the same way, a Wi-Fi curtain motor's state.
package com.galmevo.stubs;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.YinsuLampState;
import com.ixnezo.clib.ZhMotorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** The state of each Wi-Fi lamp (by serial); a command replaces it, as the lamp takes it. */
public final class WifiLamp {
	public static final int SUB_LEDE = Slave.IJ_LEDE;
	public static final int EXT_LEDE = Slave.ETYPE_IJ_830_LEDE;
	public static final int SUB_YINSU = Slave.IJ_YINSU_WIFI_LIGHT;
	public static final int EXT_YINSU = 2;
	public static final int SUB_CURTAIN = Slave.IJ_ZH_CURTAIN;
	public static final int EXT_CURTAIN = 1;

	private static final Map<Long, Object> states = new HashMap<Long, Object>();

	private WifiLamp() {
	}

	static void reset() {
		states.clear();
	}

	/** The lamp's state as it reports it: a LedeLampInfo or a YinsuLampState. */
	public static Object state(long sn) {
		return states.get(sn);
	}

	/** The lamp with this serial reports this state (a YinsuLampState of its lamp type, a LedeLampInfo). */
	public static void seed(long sn, Object state) {
		states.put(sn, state);
	}

	/** A new lamp is on, white, at full brightness. */
	private static Object state(long sn, int subType) {
		Object s = states.get(sn);
		if (s == null && subType == SUB_LEDE) {
			LedeLampInfo l = new LedeLampInfo();
			l.onoff = true;
			l.r = l.g = l.b = 255;
			l.l = 100;
			l.cold = 50;
			s = l;
		} else if (s == null && subType == SUB_CURTAIN) {
			s = new ZhMotorInfo();
		} else if (s == null) {
			s = new YinsuLampState(RFLightState.LIGHT_TYPE_WC_AND_RGB);
		}
		states.put(sn, s);
		return s;
	}

	static boolean fill(DevInfo dev) {
		if (dev.sub_type != SUB_LEDE && dev.sub_type != SUB_YINSU && dev.sub_type != SUB_CURTAIN) {
			return false;
		}
		dev.com_udp_info = new CommUdpInfo();
		dev.com_udp_info.sub_type = dev.sub_type;
		dev.com_udp_info.ext_type = dev.ext_type;
		dev.com_udp_info.device_info = RfGateway.copy(state(dev.sn, dev.sub_type));
		return true;
	}

	/** Takes the state the app sent, when it is of the lamp's kind: brightness and white 0-100. */
	static int set(long sn, int subType, Object lamp) {
		Object now = state(sn, subType);
		if (lamp == null || !now.getClass().isInstance(lamp)) {
			return CLib.RS_INVALID_PARAM;
		}
		int l = lamp instanceof LedeLampInfo ? ((LedeLampInfo) lamp).l : ((RFLightState) lamp).l;
		int cold = lamp instanceof LedeLampInfo ? ((LedeLampInfo) lamp).cold : ((RFLightState) lamp).cold;
		if (l < 0 || l > 100 || cold < 0 || cold > 100) {
			return CLib.RS_INVALID_PARAM;
		}
		Object kept = RfGateway.copy(lamp);
		if (kept instanceof LedeLampInfo) {
			// a colour lamp's timers are set on their own (timer), not with its state
			((LedeLampInfo) kept).lampTimers = ((LedeLampInfo) now).lampTimers;
		}
		states.put(sn, kept);
		return CLib.RS_OK;
	}

	/**
	 * A colour lamp keeps the timer t (a new one, id 0, gets the next id) in place of the one with its id,
	 * or, t null, drops the one with this id.
	 */
	static int timer(long sn, int subType, int id, LedeLampTimerInfo t) {
		Object now = state(sn, subType);
		if (!(now instanceof LedeLampInfo)) {
			return CLib.RS_NOT_SUPPORT;
		}
		if (t != null && (t.hour < 0 || t.hour > 23 || t.minute < 0 || t.minute > 59)) {
			return CLib.RS_INVALID_PARAM;
		}
		LedeLampInfo lamp = (LedeLampInfo) now;
		List<LedeLampTimerInfo> timers = new ArrayList<LedeLampTimerInfo>();
		if (lamp.lampTimers != null) {
			timers.addAll(Arrays.asList(lamp.lampTimers));
		}
		int next = 1;
		for (LedeLampTimerInfo o : timers) {
			next = Math.max(next, o.id + 1);
		}
		if (!timers.removeIf(o -> o.id == id) && (t == null || id != 0)) {
			return CLib.RS_NOT_FOUND;
		}
		if (t != null) {
			LedeLampTimerInfo kept = RfGateway.copy(t);
			kept.id = id == 0 ? next : id;
			timers.add(kept);
		}
		lamp.lampTimers = timers.toArray(new LedeLampTimerInfo[0]);
		return CLib.RS_OK;
	}

	/** Applies a command to the device's state when it is of this kind (a colour lamp's power-on setting, a curtain's motor). */
	static <T> int change(long sn, int subType, Class<T> kind, Consumer<T> command) {
		Object now = state(sn, subType);
		if (!kind.isInstance(now)) {
			return CLib.RS_NOT_SUPPORT;
		}
		command.accept(kind.cast(now));
		return CLib.RS_OK;
	}

	/** The device reports a new one's state again. */
	static void restore(long sn) {
		states.remove(sn);
	}
}
