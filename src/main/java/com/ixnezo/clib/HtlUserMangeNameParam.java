/*
 * Plain data holder of a short index and a name string.
 */
package com.ixnezo.clib;

public class HtlUserMangeNameParam {
	public short index;
	public String name;
}
