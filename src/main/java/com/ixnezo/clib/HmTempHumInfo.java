/*
 * Current temperature and humidity, cur_temp100 alongside its support flag, battery and a
 * low-battery flag, and history samples with a validity flag.
 */
package com.ixnezo.clib;

public class HmTempHumInfo {
	public byte battary;
	public int cur_hum;
	public int cur_temp;
	public int cur_temp100;
	public HmHistory[] his_data;
	public boolean is_history_data_valid;
	public boolean is_low_battary_warn;
	public boolean support_temp100;
}
