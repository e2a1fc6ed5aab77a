package com.ixnezo.utils;

import com.ixnezo.clib.RFLightState;

import java.util.HashMap;
import java.util.Map;

/** The last known state of each RF light, by serial number. */
public class RFLightUtils {
	private static final RFLightUtils instance = new RFLightUtils();
	private final Map<Long, RFLightState> lights = new HashMap<Long, RFLightState>();

	public static RFLightUtils getInstance() {
		return instance;
	}

	public synchronized void setRFLight(long sn, RFLightState state) {
		lights.put(sn, state);
	}
}
