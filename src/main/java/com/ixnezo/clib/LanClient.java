/*
 * Plain data holder of one client: an int IP, its MAC string, its name and whether it comes from
 * Wi-Fi.
 */
package com.ixnezo.clib;

public class LanClient {
	public int cliIp;
	public boolean cliIsFromWifi;
	public String cliMacString;
	public String cliName;
}
