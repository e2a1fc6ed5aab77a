package com.ixnezo.clib;

/**
 * The air conditioner's state packed in an alarm push's err_data: on/off in the low byte, then
 * mode, then temperature.
 */
public class AirPlugAlarmInfo {
	public byte onoff;
	public byte mode;
	public byte temp;

	public AirPlugAlarmInfo(int err_data) {
		onoff = (byte) (err_data & 0xFF);
		mode = (byte) ((err_data >> 8) & 0xFF);
		temp = (byte) ((err_data >> 16) & 0xFF);
	}
}
