/*
 * Plain data holder of history items, with the index, index_current and max_count values.
 */
package com.ixnezo.clib;

public class RfCommHistoryInfo {
	public int index;
	public int index_current;
	public RfCommHistoryItem[] items;
	public int max_count;
}
