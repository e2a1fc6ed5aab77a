package com.galmevo.common;

/**
 * A run of history indexes, both ends included, that still has to be fetched from the device.
 */
public class HisQuerySection {
	public int startIndex;
	public int endIndex;
}
