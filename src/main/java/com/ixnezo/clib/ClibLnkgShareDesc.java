/*
 * One share record: user id, role id, join time and a description string.
 */
package com.ixnezo.clib;

public class ClibLnkgShareDesc {
	public int user_id;
	public String desc;
	public int role_id;
	public int join_time;
}
