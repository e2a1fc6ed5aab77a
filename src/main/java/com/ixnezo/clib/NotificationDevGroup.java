package com.ixnezo.clib;

/**
 * The notifications of one device shown as one: how many came and the notification id.
 */
public class NotificationDevGroup {
	public long dev_sn;
	public int count;
	public int notifyId;

	public NotificationDevGroup() {
	}

	public NotificationDevGroup(long dev_sn, int count, int notifyId) {
		this.dev_sn = dev_sn;
		this.count = count;
		this.notifyId = notifyId;
	}
}
