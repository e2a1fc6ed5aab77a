/*
 * A named label with a short id and a list of serial numbers stored as longs.
 */
package com.ixnezo.clib;

public class ClibLnkgLabel {
	public short id;
	public String name;
	public long[] sn_list;
}
