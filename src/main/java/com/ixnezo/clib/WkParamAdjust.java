/*
 * Plain data holder of three flags that adjust fan speed, fan and on/off codes.
 */
package com.ixnezo.clib;

public class WkParamAdjust {
	public boolean is_fan_speed_opposite;
	public boolean is_same_fan;
	public boolean is_same_onoff_code;
}
