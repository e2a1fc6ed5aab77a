/*
 * Plain data holder of a picture's bytes and its time value.
 */
package com.ixnezo.clib;

public class VtapPicture {
	public byte[] pic;
	public int pic_time;
}
