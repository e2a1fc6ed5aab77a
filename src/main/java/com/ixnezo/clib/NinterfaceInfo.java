/*
 * Plain data holder of interface figures: an int IP with a validity flag, the MTU, and received
 * and sent byte counts.
 */
package com.ixnezo.clib;

public class NinterfaceInfo {
	public int ipaddr;
	public boolean isIpValid;
	public int mtu;
	public int rxBytes;
	public int txBytes;
}
