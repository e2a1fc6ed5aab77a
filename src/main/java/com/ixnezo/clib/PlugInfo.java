/*
 * Plain data holder of a camera plug's timers and a next_minute value.
 */
package com.ixnezo.clib;

public class PlugInfo {
	public int next_minute;
	public PlugTimer[] timer;
}
