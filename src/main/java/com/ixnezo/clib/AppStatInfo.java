/*
 * Collects device and app details from the SystemInfo singleton at construction time, for upload
 * as app-install statistics. hard_ware_type is 0 when SystemInfo reports a call-capable phone and
 * 1 otherwise.
 */
package com.ixnezo.clib;

import android.text.TextUtils;

import com.ixnezo.utils.SystemInfo;

/**
 * APP安装信息上传
 */
public class AppStatInfo {
	public int hard_ware_type;
	public String manufacturer_info;	// 手机的制造者
	public String os_info;	// 手机系统的版本
	public String app_version_info;	// 这个应用的版本
	
	private static final String NULL_DATA = "unkown";
	
	public AppStatInfo()
	{
		SystemInfo systemInfo = SystemInfo.getInstance();
		if(systemInfo.isCallPhone)
		{
			hard_ware_type = 0;
		}
		else
		{
			hard_ware_type = 1;
		}
		// Empty source fields are replaced by the fixed text NULL_DATA.
		manufacturer_info = TextUtils.isEmpty(systemInfo.manufacturer) ? NULL_DATA : systemInfo.product;
		os_info = TextUtils.isEmpty(systemInfo.software) ? NULL_DATA : systemInfo.os;
		// Joins version name and code, so "2.1" and 35 give "2.1.35".
		app_version_info = systemInfo.versionName + "." + systemInfo.versionCode;		
	}
}
