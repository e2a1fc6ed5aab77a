/*
 * Access point settings: ssid, password, channel, channel mode, power, encryption and enable, held
 * as bytes and strings.
 */
package com.ixnezo.clib;

public class CommApConfig {
	public byte channel;
	public byte channle_mode;
	public byte enable;
	public byte is_enc;
	public byte pow;
	public String pwd;
	public String ssid;
}
