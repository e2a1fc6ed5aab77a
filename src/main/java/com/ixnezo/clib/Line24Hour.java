/*
 * Plain data holder of a byte array and a flag for whether it is valid.
 */
package com.ixnezo.clib;

public class Line24Hour {
	public byte[] data;
	public boolean is_valid;
}
