/*
 * Device version data: the current and newest version strings, release date, description and URLs,
 * and update flags for the device and for its stm part. It also holds the access point name and
 * password.
 */
package com.ixnezo.clib;

public class DevStateInfo {
	public String ap_passwd;
	public String ap_ssid;
	public boolean can_auto_update;
	public boolean can_update;
	public String new_version;
	public String release_date;
	public String release_desc;
	public String release_url;
	public String soft_version;
	public boolean stm_can_update;
	public String stm_newest_version;
	public String stm_release_url;
}
