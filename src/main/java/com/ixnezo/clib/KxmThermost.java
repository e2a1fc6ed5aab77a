/*
 * Plain holder of on/off, mode, fan speed, room and setting temperatures, and an energy flag.
 */
package com.ixnezo.clib;

public class KxmThermost {
	public boolean energy_cons;
	public byte fan_speed;
	public byte mode;
	public boolean onoff;
	public byte room_temp;
	public byte setting_temp;
}
