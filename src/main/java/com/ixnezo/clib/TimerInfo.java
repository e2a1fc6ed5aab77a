/*
 * Holds the UdpTimer and UdpPeriodTimer arrays, the next on and off day, hour and minute, and the
 * on_effect and off_effect flags.
 */
package com.ixnezo.clib;

public class TimerInfo {
	public int next_off_day;
	public int next_off_hour;
	public int next_off_min;
	public int next_on_day;
	public int next_on_hour;
	public int next_on_min;
	public boolean off_effect;
	public boolean on_effect;
	public UdpPeriodTimer[] period_timers;
	public UdpTimer[] timers;
}
