package com.galmevo.rf.hutlon.view.tools;

import java.util.List;

/**
 * History server answer with the records of an index range of one lock (JSON); result 0 means
 * success.
 */
public class HistoryItemResponse {
	public int result;
	public long sn;
	public List<HistoryItem> items;
}
