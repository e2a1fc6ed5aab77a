/*
 * Plain data: a TempCurve array with its count, id, hour window, week, time period and enable
 * flag.
 */
package com.ixnezo.clib;

public class AcTempCurve {
	public byte begin_hour;
	public byte count;
	public TempCurve[] curves;
	public boolean enable;
	public byte end_hour;
	public byte id;
	public byte time_period;
	public byte week;
}
