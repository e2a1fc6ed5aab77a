/*
 * One alarm entry: an info_type byte paired with an int value.
 */
package com.ixnezo.clib;

public class CommDetectorAlarm {
	public byte info_type;
	public int value;
}
