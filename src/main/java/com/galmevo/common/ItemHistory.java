package com.galmevo.common;

import java.util.List;

/**
 * One device's entry in BaseLocalHisHelper's file: the device, the time of its last record and
 * its records.
 */
public class ItemHistory<T> {
	public long sn;
	public int lastTime;
	public List<T> historys;
}
