/*
 * Plain data holder of live video stats: size, fps, bitrate, quality, client count, TCP use, roll
 * speed and saturation.
 */
package com.ixnezo.clib;

public class VideoStat {
	public int bitrate;
	public int client_count;
	public int fps;
	public int height;
	public boolean is_custom_quality;
	public boolean is_tcp;
	public int quality;
	public int rollSpeed;
	public VideoSaturation vedioSaturation;
	public int width;
}
