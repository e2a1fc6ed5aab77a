/*
 * Pairs the svn number with the library's limits on names, passwords and video sizes.
 */
package com.ixnezo.clib;

public class CLibInfo {
	public int svn;
	public CLibLimit limit;
}
