/*
 * Plain data holder of a WAN connection's settings: its type, addresses, DNS servers, name and
 * password.
 */
package com.ixnezo.clib;

public class WanRequestConfig {
	public String getway_ip;
	public byte index;
	public String ip;
	public String main_dns;
	public String mask;
	public String name;
	public String peer_ip;
	public String pwd;
	public String sub_dns;
	public int wan_type;
}
