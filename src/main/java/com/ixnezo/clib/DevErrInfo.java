/*
 * Wraps the array of error items that a device pushes.
 */
package com.ixnezo.clib;

public class DevErrInfo {
	public DevErrItem[] push_err_items;
}
