/*
 * Plain data holder of a begin time and a duration, both ints.
 */
package com.ixnezo.clib;

public class VtapInfo {
	public int begin_time;
	public int duration;
}
