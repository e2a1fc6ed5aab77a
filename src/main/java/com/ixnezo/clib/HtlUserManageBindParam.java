/*
 * Plain data holder of two short indexes, cindex and index.
 */
package com.ixnezo.clib;

public class HtlUserManageBindParam {
	public short cindex;
	public short index;
}
