/*
 * DHCP settings: the start and end addresses, mask and gateway as strings, plus an int time.
 */
package com.ixnezo.clib;

public class CommDhcpConfig {
	public String end_ip;
	public String getway_ip;
	public String mask;
	public String start_ip;
	public int time;
}
