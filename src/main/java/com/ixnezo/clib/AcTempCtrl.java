/*
 * Plain data: a temperature range with its hour window, mode, week and enable flag, and no logic.
 */
package com.ixnezo.clib;

public class AcTempCtrl {
	public byte begin_hour;
	public boolean enable;
	public byte end_hour;
	public byte mode;
	public byte temp_max;
	public byte temp_min;
	public byte week;
}
