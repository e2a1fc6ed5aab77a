/*
 * One alarm message: its ids, type, name, text, time, duration and a read flag.
 */
package com.ixnezo.clib;

public class AlarmMsg {
	public int alarm_duration;
	public int alarm_id;
	public String alarm_msg;
	public String alarm_name;
	public int alarm_time;
	public int alarm_type;
	public int alarm_uuid;
	public boolean is_read;
}
