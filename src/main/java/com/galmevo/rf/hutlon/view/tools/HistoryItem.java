package com.galmevo.rf.hutlon.view.tools;

/**
 * One alarm record of the lock as the history server returns it (JSON).
 */
public class HistoryItem {
	public int index;
	public int timeStamp;
	public int type;
	public int value;
}
