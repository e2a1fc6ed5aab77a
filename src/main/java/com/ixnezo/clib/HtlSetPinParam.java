/*
 * Plain data holder of a byte count, a password string and a short time value.
 */
package com.ixnezo.clib;

public class HtlSetPinParam {
	public byte cnt;
	public String pwd;
	public short time;
}
