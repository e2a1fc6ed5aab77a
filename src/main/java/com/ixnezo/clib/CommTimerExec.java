/*
 * The next run of a timer as day, hour and minute, together with the next_valid flag.
 */
package com.ixnezo.clib;

public class CommTimerExec {
	public int next_day;
	public int next_hour;
	public int next_min;
	public boolean next_valid;
}
