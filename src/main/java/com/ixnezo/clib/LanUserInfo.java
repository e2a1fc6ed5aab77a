package com.ixnezo.clib;

/**
 * The phone as a LAN user of a gateway: its linkage user id and its model.
 */
public class LanUserInfo {
	public int uid;
	public String model;

	public LanUserInfo(int uid, String model) {
		this.uid = uid;
		this.model = model;
	}
}
