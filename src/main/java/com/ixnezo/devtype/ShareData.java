package com.ixnezo.devtype;

/** Holds the app's device type helper, set once by the application. */
public class ShareData {
	private static DevTypeHelper devTypeCallback;

	public static DevTypeHelper getDevTypeCallback() {
		return devTypeCallback;
	}

	public static void setDevTypeCallback(DevTypeHelper helper) {
		devTypeCallback = helper;
	}
}
