/*
 * Serializable data holder of one shared phone: its description, its index and its share time.
 */
package com.ixnezo.clib;

public class ShareRecord implements java.io.Serializable {
	public String phone_desc;
	public int phone_index;
	public int phone_share_time;
}
