/*
 * Holds a single byte, sbit_temp, with no logic around it.
 */
package com.ixnezo.clib;

public class HtlNoticeParam {
	public byte sbit_temp;
}
