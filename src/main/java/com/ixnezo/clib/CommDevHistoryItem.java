/*
 * Wraps one untyped value, u, which callers must cast themselves.
 */
package com.ixnezo.clib;

public class CommDevHistoryItem {
	public Object u;
}
