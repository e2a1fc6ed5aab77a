package com.galmevo.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of BaseLocalHisHelper's file: an entry per device.
 */
public class HistoryModel<T> {
	public List<ItemHistory<T>> historySet = new ArrayList<ItemHistory<T>>();
}
