package com.ixnezo.clib;

/**
 * A count-down that switches the device on or off: remain_time seconds were left at time (epoch
 * seconds).
 */
public class ShortcutPower {
	public boolean enable;
	public boolean onoff;
	public int time;
	public int remain_time;

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000L);
	}

	public int getRemainTime() {
		return remain_time - (now() - time);
	}

	public void setRemainTime(int seconds) {
		remain_time = seconds;
		time = now();
	}

	public void reset(boolean enable, boolean onoff, int time, int remain_time) {
		this.enable = enable;
		this.onoff = onoff;
		this.time = time;
		this.remain_time = remain_time;
	}
}
