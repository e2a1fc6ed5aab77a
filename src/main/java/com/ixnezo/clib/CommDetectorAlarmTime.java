/*
 * Holds an int array of times, with no unit or length fixed by this type.
 */
package com.ixnezo.clib;

public class CommDetectorAlarmTime {
	public int[] time;
}
