/*
 * Plain field holder for initialization values: two directory paths, a server address, a phone
 * description, app id and type, version and uuid bytes, vvid and timezone.
 */
package com.ixnezo.clib;

public class SdkInitParam {
	public static final int APP_ID_HTL = 1;
	public String dir;
	public String priv_dir;
	public String server_ip;
	public String phone_desc;
	
	public int app_id;
	public int app_type;
	public byte[] app_ver;
	public byte[] uuid;
	public int vvid;
	public int timezone;
}
