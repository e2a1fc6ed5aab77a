/*
 * Plain data holder of a name and two RcInfo remotes, one for the TV and one for the set-top box.
 */
package com.ixnezo.clib;

public class PairRcInfo {
	public String name;
	public RcInfo stb_info;
	public RcInfo tv_info;
}
