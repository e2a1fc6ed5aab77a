/*
 * Plain data holder of a home id and two flags, is_la_new and is_valid.
 */
package com.ixnezo.clib;

public class LinkageLanInfo {
	public int home_id;
	public boolean is_la_new;
	public boolean is_valid;
}
