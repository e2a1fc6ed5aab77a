// Stand-in for the Wi-Fi colour lamp part of clib_jni: each lamp's power, colour, brightness and white.
package com.galmevo.stubs;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;

import java.util.HashMap;
import java.util.Map;

/** The state of each Wi-Fi colour lamp (by serial); a command replaces it, as the lamp takes it. */
public final class WifiLamp {
	public static final int SUB_LEDE = 26;
	public static final int EXT_LEDE = 1;

	private static final Map<Long, LedeLampInfo> states = new HashMap<Long, LedeLampInfo>();

	private WifiLamp() {
	}

	static void reset() {
		states.clear();
	}

	/** The lamp with this serial; a new one is on, white, at full brightness. */
	public static LedeLampInfo state(long sn) {
		LedeLampInfo l = states.get(sn);
		if (l == null) {
			l = new LedeLampInfo();
			l.onoff = true;
			l.r = l.g = l.b = 255;
			l.l = 100;
			l.cold = 50;
			states.put(sn, l);
		}
		return l;
	}

	static boolean fill(DevInfo dev) {
		if (dev.sub_type != SUB_LEDE) {
			return false;
		}
		dev.com_udp_info = new CommUdpInfo();
		dev.com_udp_info.sub_type = dev.sub_type;
		dev.com_udp_info.ext_type = dev.ext_type;
		dev.com_udp_info.device_info = RfGateway.copy(state(dev.sn));
		return true;
	}

	/** Takes the state the app sent: colour 0-255 each, brightness and white 0-100. */
	static int set(long sn, LedeLampInfo l) {
		if (l == null || l.l < 0 || l.l > 100 || l.cold < 0 || l.cold > 100) {
			return CLib.RS_INVALID_PARAM;
		}
		states.put(sn, RfGateway.copy(l));
		return CLib.RS_OK;
	}
}
