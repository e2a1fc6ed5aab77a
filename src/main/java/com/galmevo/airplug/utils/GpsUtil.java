/*
 * Checks whether device location is turned on and sends the user to the system location settings.
 * isOPen counts location as on when either the satellite or the network provider is enabled.
 * openGPS starts the settings screen for a result using OPENREQUESTCODE, so the calling activity
 * can recognise the return in onActivityResult.
 */
package com.galmevo.airplug.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class GpsUtil {
	public static final int OPENREQUESTCODE = 1010;
	public static final int OPENREQUESTCODE2PERMISSION = 1011;
	/**
	 * 判断GPS是否开启，GPS或者AGPS开启一个就认为是开启的
	 * 
	 * @param context
	 * @return true 表示开启
	 */
	public final static boolean isOPen(final Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 通过GPS卫星定位
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 通过WLAN或移动网络确定的位置（也称作AGPS，辅助GPS定位）
		boolean network = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// One enabled provider is enough.
		if (gps || network) {
			return true;
		}

		return false;
	}

	/**
	 * 跳转到系统定位设置界面，让用户打开GPS
	 * 
	 * @param activity
	 */
	public final static void openGPS(Activity activity) {

		// 转到手机设置界面，用户设置GPS
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivityForResult(intent, OPENREQUESTCODE); // 设置完成后返回到原来的界面

	}
}
