/*
 * One video size the library can stream, with the frame rates it allows.
 */
package com.ixnezo.clib;

public class VideoParam {
	public int[] fps;
	public int height;
	public int width;
}
