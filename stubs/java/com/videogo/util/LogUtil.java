// Stand-in for the EZ camera SDK (com.videogo): its log helper.
package com.videogo.util;

import android.util.Log;

public class LogUtil {
	public static void infoLog(String tag, String msg) {
		Log.i(tag, msg);
	}
}
