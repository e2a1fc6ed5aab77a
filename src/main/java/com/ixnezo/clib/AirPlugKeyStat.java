package com.ixnezo.clib;

/**
 * The air conditioner state that a learned key stands for.
 */
public class AirPlugKeyStat {
	public boolean onoff;
	public byte mode;
	public byte temp;
	public byte wind;
	public byte wind_direct;

	public AirPlugKeyStat() {
	}

	/** The state the plug runs with now. */
	public AirPlugKeyStat(AirPlug plug) {
		onoff = plug.onoff;
		mode = (byte) plug.mode;
		temp = (byte) plug.temp;
		wind = (byte) plug.wind;
		wind_direct = (byte) plug.wind_direct;
	}
}
