/*
 * Plain data holder of a motor's index, magic, percent, status and type.
 */
package com.ixnezo.clib;

public class ZhMotorInfo {
	public byte index;
	public int magic;
	public byte percent;
	public byte status;
	public byte type;
}
