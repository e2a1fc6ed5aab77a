/*
 * Describes one flash block: its address, length, crc, soft version, svn, run and valid ints.
 */
package com.ixnezo.clib;

public class FlashBlock {
	public int crc;
	public int flash_addr;
	public int len;
	public int run;
	public int soft_ver;
	public int svn;
	public int valid;
}
