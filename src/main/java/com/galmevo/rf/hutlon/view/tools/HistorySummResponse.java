package com.galmevo.rf.hutlon.view.tools;

/**
 * History server answer with the index range it holds for one lock (JSON); result 0 means
 * success.
 */
public class HistorySummResponse {
	public int result;
	public long sn;
	public int minIndex;
	public int maxIndex;

	@Override
	public String toString() {
		return "result=" + result + " sn=" + sn + " minIndex=" + minIndex + " maxIndex=" + maxIndex;
	}
}
