package com.galmevo.common;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * One device's locally kept history, as CommLocHisHelper stores it in its file: the device, the
 * last index fetched, the last index read, the format version and the records.
 */
public class HistoryItem<T> {
	public long sn;
	public int lastIndex;
	public int lastReadIndex;
	public int version;
	/** Stored under the key that CommLocHisHelper reads back. */
	@JSONField(name = "historys")
	public List<T> histories;
}
