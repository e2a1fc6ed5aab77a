/*
 * Holds phone and app facts in one shared instance whose public fields other code reads directly.
 * initConstantInfo fills in the build, package, screen, bar sizes and network type from a context,
 * and until it runs the fields keep their empty defaults. initWindowSizeInfo adds the content
 * height once a view has been laid out.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemInfoBroadcast;

/** What the app knows about the phone: build, screen, window sizes, network and screen state. */
public class SystemInfo {
	private static SystemInfo instance;

	public String packageName = "";
	public String versionName = "";
	public int versionCode;
	public String manufacturer = "";
	public String product = "";
	public String hardware = "";
	public String os = "";
	public String software = "";
	public boolean isCallPhone;
	public float density = 1f;
	public int widthPx;
	public int heightPx;
	public int actionBarHeight;
	public int tabBarHeight;
	/** Height of the list page's content area, known once it is laid out. */
	public int containerHeight;
	/** -1 without network, ConnectivityManager.TYPE_WIFI on Wi-Fi, 2/3/4 for 2G/3G/4G. */
	public int netState = -1;
	public String wifiSSID;
	/** 1 on, 2 off, 3 unlocked. */
	public int screen_state = 1;

	public static synchronized SystemInfo getInstance() {
		if (instance == null) {
			instance = new SystemInfo();
		}
		return instance;
	}

	public void initConstantInfo(Context context) {
		packageName = context.getPackageName();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			versionName = info.versionName == null ? "" : info.versionName;
			// If the package is not found, the version fields stay as they were and only an error
			// is logged.
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.Activity.e("no package info: " + e);
		}
		manufacturer = Build.MANUFACTURER;
		product = Build.MODEL;
		hardware = Build.HARDWARE;
		os = "Android " + Build.VERSION.RELEASE;
		software = Build.VERSION.INCREMENTAL;
		isCallPhone = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		widthPx = dm.widthPixels;
		heightPx = dm.heightPixels;
		TypedValue tv = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			// Converts the theme's dimension to pixels with the display density; e.g. 56 dp at
			// density 3 gives 168 px. The height stays 0 when the theme defines no action bar
			// size.
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, dm);
		}
		tabBarHeight = context.getResources().getDimensionPixelSize(R.dimen.custom_tab_size);
		// netState is read once here; isWifiConnected reflects whatever value the field last
		// received.
		netState = new SystemInfoBroadcast().getCurrentNetType(context);
	}

	/** Takes the content area's height from the laid out view. */
	public void initWindowSizeInfo(View content) {
		// A height of 0, as before layout, keeps the earlier value instead of overwriting it.
		if (content != null && content.getHeight() > 0) {
			containerHeight = content.getHeight();
		}
	}

	public int getContainerHeight() {
		return containerHeight;
	}

	public String getVersionName() {
		return versionName;
	}

	public boolean isWifiConnected() {
		return netState == ConnectivityManager.TYPE_WIFI;
	}
}
