/*
 * One electricity sample: a begin time and its elec value.
 */
package com.ixnezo.clib;

public class ElectItemInfo {
	public int begin_time;
	public int elec;
}
