/*
 * Plain data holder with a single enable flag.
 */
package com.ixnezo.clib;

public class LanUserManage {
	public boolean enable;
}
