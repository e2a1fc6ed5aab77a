/*
 * One dictionary entry, held as a raw key byte array and a raw value byte array.
 */
package com.ixnezo.clib;

public class ClibLnkgDict {
	public byte[] key;
	public byte[] value;
}
