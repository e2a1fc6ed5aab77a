/*
 * Carries one value, the current power reading, and has no logic.
 */
package com.ixnezo.clib;

public class AirPlugRealTime {
	public float cur_power;
}
