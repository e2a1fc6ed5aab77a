/*
 * A set of history items with an index, a current index and a maximum count.
 */
package com.ixnezo.clib;

public class CommDevHistoryInfo {
	public int index;
	public int index_current;
	public CommDevHistoryItem[] items;
	public int max_count;
}
