/*
 * Plain data holder of raw audio bytes with their bits, channels and samples values.
 */
package com.ixnezo.clib;

public class SoundData {
	public int bits;
	public int channels;
	public byte[] data;
	public int samples;
}
