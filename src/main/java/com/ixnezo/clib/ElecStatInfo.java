package com.ixnezo.clib;

import java.math.BigDecimal;

/**
 * Electricity by month (Wh) split into peak, valley and normal, with the prices and the peak and
 * valley periods.
 */
public class ElecStatInfo {
	public int peak_price;
	public int valley_price;
	public PeakTime peak_time;
	public PeakTime valley_time;
	public int[] month_peak;
	public int[] month_valley;
	public int[] month_normal;

	/** Wh to kWh, rounded to one decimal. */
	public static float power2Kvh(int power) {
		BigDecimal b = BigDecimal.valueOf(power, 3);
		return b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}
}
