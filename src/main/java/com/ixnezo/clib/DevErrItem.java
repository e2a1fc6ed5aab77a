/*
 * One error: its type, its object type and an int payload. AirPlugAlarmInfo unpacks that err_data
 * byte by byte.
 */
package com.ixnezo.clib;

public class DevErrItem {
	public int err_data;
	public int err_obj_type;
	public int err_type;
}
