/*
 * Plain data holder of a video stream's capability flags and its record status.
 */
package com.ixnezo.clib;

public class VideoInfo {
	public boolean has_audio;
	public boolean has_audio_speek;
	public boolean has_establish;
	public boolean has_ptz;
	public boolean is_h264;
	public boolean record_enable;
	public int record_status;
}
