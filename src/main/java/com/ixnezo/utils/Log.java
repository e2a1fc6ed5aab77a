/*
 * Sends each area's log calls to android.util.Log under a fixed tag. A call writes only when both
 * the area's flag and the global DEBUG_ALL flag are on. A switched-off call costs only that check,
 * though the caller has still built its message.
 */
package com.ixnezo.utils;

import com.ixnezo.utils.logger.LoggerConfig;

/**
 * Wraps android.util.Log: one named logger per area, each switched by its LoggerConfig flag and
 * by LoggerConfig.DEBUG_ALL.
 */
public class Log {
	public static final Logger Activity = new Logger("Activity", LoggerConfig.DEBUG_ACTIVITY);
	public static final Logger AirPlug = new Logger("AirPlug", LoggerConfig.DEBUG_DEVICE);
	public static final Logger Annotation = new Logger("Annotation", LoggerConfig.DEBUG_ANNOTATION);
	public static final Logger CLib = new Logger("CLib", LoggerConfig.DEBUG_CLIB);
	/**
	 * Uses the same flag as the CLib logger, so the two are switched on and off together while
	 * keeping separate tags.
	 */
	public static final Logger CLibService = new Logger("CLibService", LoggerConfig.DEBUG_CLIB);
	public static final Logger Comm = new Logger("Comm", LoggerConfig.DEBUG_COMM);
	public static final Logger File = new Logger("File", LoggerConfig.DEBUG_FILE);
	public static final Logger Http = new Logger("Http", LoggerConfig.DEBUG_HTTP);
	public static final Logger Video = new Logger("Video", LoggerConfig.DEBUG_VIDEO);

	public static class Logger {
		private final String tag;
		private final boolean enable;

		Logger(String tag, boolean enable) {
			this.tag = tag;
			// The area flag is copied once, when Log's static fields are set up, whereas on()
			// reads DEBUG_ALL on every call.
			this.enable = enable;
		}

		private boolean on() {
			return enable && LoggerConfig.DEBUG_ALL;
		}

		public void v(String msg) {
			// String.valueOf turns a null message into the text "null", so a null never reaches
			// android.util.Log.
			if (on()) android.util.Log.v(tag, String.valueOf(msg));
		}

		public void d(String msg) {
			if (on()) android.util.Log.d(tag, String.valueOf(msg));
		}

		public void i(String msg) {
			if (on()) android.util.Log.i(tag, String.valueOf(msg));
		}

		public void w(String msg) {
			if (on()) android.util.Log.w(tag, String.valueOf(msg));
		}

		public void e(String msg) {
			if (on()) android.util.Log.e(tag, String.valueOf(msg));
		}
	}
}
