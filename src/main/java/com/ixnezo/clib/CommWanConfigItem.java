/*
 * One network setup: its type, IP, mask, gateway, main and sub DNS servers, login name and
 * password, and peer IP.
 */
package com.ixnezo.clib;

public class CommWanConfigItem {
	public int network_type;
	public String ip;
	public String mask;
	public String getway_ip;
	public String main_dns;
	public String sub_dns;
	public String name;
	public String pwd;
	public String peer_ip;
}
