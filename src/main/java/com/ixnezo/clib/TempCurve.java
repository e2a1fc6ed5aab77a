/*
 * Plain data holder of three bytes: flag, time and tmp.
 */
package com.ixnezo.clib;

public class TempCurve {
	public byte flag;
	public byte time;
	public byte tmp;
}
