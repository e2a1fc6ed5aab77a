/*
 * Plain data holder of a short index and a byte picture id.
 */
package com.ixnezo.clib;

public class HtlUserManagePicParam {
	public short index;
	public byte pic_id;
}
