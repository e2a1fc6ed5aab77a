// Stand-in for utilcode's LogUtils (com.blankj:utilcode): writes to android.util.Log.
package com.blankj.utilcode.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;

public final class LogUtils {
	private static final String TAG = "LogUtils";

	private LogUtils() {
	}

	/** The first of two or more contents is the tag, as utilcode's tag-less calls take it. */
	public static void d(Object... contents) {
		if (contents == null || contents.length == 0) {
			return;
		}
		if (contents.length == 1) {
			Log.d(TAG, String.valueOf(contents[0]));
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < contents.length; i++) {
			if (i > 1) {
				sb.append(' ');
			}
			sb.append(contents[i]);
		}
		Log.d(String.valueOf(contents[0]), sb.toString());
	}

	public static void json(String tag, Object content) {
		String text;
		if (content instanceof String) {
			text = (String) content;
			try {
				text = JSON.toJSONString(JSON.parse(text), true);
			} catch (Exception e) {
				// not JSON: logged as it is
			}
		} else {
			text = JSON.toJSONString(content, true);
		}
		Log.d(tag, text);
	}
}
