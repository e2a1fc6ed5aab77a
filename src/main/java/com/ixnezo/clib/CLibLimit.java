package com.ixnezo.clib;

/**
 * The lengths the library accepts for names and passwords, and the video sizes it can stream.
 */
public class CLibLimit {
	public int max_user_name_len;
	public int max_user_passwd_len;
	public int max_008_timer_name_len;
	public VideoParam[] video_param;
}
