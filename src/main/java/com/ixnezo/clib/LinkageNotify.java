/*
 * Plain data holder of one message in two strings, cn_msg and en_msg.
 */
package com.ixnezo.clib;

public class LinkageNotify {
	public String cn_msg;
	public String en_msg;
}
