/*
 * Static debounce helpers with three independent timestamps. Each check returns true while less
 * than the given interval has passed since its last recorded time; otherwise it records now and
 * returns false.
 */
package com.ixnezo.utils;

public class AppTimerManager {
	// 单击时间间隔
	public static final long IN_SHORT_TIME_CLICK = 300;
	public static final long APP_EXIT_TIME_BETTWEEN = 2000;
	private static long lastPress = 0; // 记录上次单击时间
	private static long lastAppear = 0;// 记录上次提醒时间
	private static long lastSpace = 0;// 记录每隔多久可以响应
	
	
	// 判断短时间内是否有两次单击
	public static boolean clickInTime(long space) {
		long now = System.currentTimeMillis();
		long last = lastPress;
		// A rejected call does not move lastPress, so the window counts from the last accepted
		// click. With space 300, calls at 1000, 1200 and 1350 return false, true and false.
		if ((now - last) < space) { // 短时间内两次单击
			return true;
		} else {
			lastPress = now;
			return false;
		}
	}

	public static boolean appearInTime(long space) {
		long now = System.currentTimeMillis();
		long last = lastAppear;
		if ((now - last) < Math.abs(space)) {
			return true;
		} else {
			lastAppear = now;
			return false;
		}
	}

	/**
	 * 检查当前时间与上一次时间的间隔是否小于space，不小于时记录当前时间
	 * 
	 * @param space
	 * @return
	 */
	public static boolean inTimeSpace(long space) {
		long now = System.currentTimeMillis();
		long last = lastSpace;
		if ((now - last) < space) {
			return true;
		} else {
			lastSpace = now;
			return false;
		}
	}

	public static void refreshInTimeSpace() {
		// Restarting the window makes the next inTimeSpace call within space return true.
		lastSpace = System.currentTimeMillis();
	}
}
