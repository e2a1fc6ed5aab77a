/*
 * Represents one entry of an RF door history: event kind (info_type), on/off value, extra type and
 * value bytes, and a timestamp. getHistoryDesc turns an entry into a localized label from app
 * string resources. equals and hashCode compare the same five fields, and compareTo orders entries
 * newest first, so a sorted list starts with the latest event.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class RFDoorHistoryInfo implements Comparable<RFDoorHistoryInfo> {

	public boolean is_valid;
	public boolean value;
	public byte ex_type;
	public byte info_type;
	public byte ex_value;
	public int time_stamp;
	public final static byte HISORY_TYPE_ONOFF = 0;
	public final static byte HISORY_TYPE_DISTORY_DOOR = 1;
	public final static byte HISORY_TYPE_LOW_POWER = 3;
	public final static byte HISORY_TYPE_DISTORY_LOCK = 2;// 报警类门锁
	public final static byte HISORY_TYPE_LOCK = 4;// 普通门锁

	public final static byte TYPE_CTRL_LOCK_APP = 0x01;
	public final static byte TYPE_CTRL_LOCK_REMOTE = 0x02;
	public final static byte TYPE_CTRL_LOCK_PHYSICAL = 0x03;
	public final static byte TYPE_CTRL_LOCK_WIFI = 0x04;
	public final static byte TYPE_CTRL_LOCK_SYSTEM = 0x05;

	public final static byte TYPE_POWER_LOW = 0x01; // 低压
	public final static byte TYPE_POWER_EMPTY = 0x02; // 没电


	/**
	 * is_body takes precedence over the entry's own type, and info is not read then. Only
	 * info_type 0, 1 and 3 have a label; any other value, such as the lock types 2 and 4, returns
	 * null, which callers must handle.
	 */
	public static String getHistoryDesc(Context context, RFDoorHistoryInfo info, boolean is_body) {
		if (is_body == true) {
			return context.getString(R.string.rf_alarm_info_body);
		}
		switch (info.info_type) {
		case HISORY_TYPE_ONOFF:
			return info.value == true ? context.getString(R.string.guard_desp_on) : context.getString(R.string.guard_desp_off);
		case HISORY_TYPE_DISTORY_DOOR:
			return context.getString(R.string.guard_desp_nonnormal_vibrate2);
		case HISORY_TYPE_LOW_POWER:
			return context.getString(R.string.guard_comm_desp_low_battery);
		}
		return null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// is_valid is left out here and in equals, so entries differing only in validity are equal
		// and hash alike.
		result = prime * result + ex_type;
		result = prime * result + ex_value;
		result = prime * result + info_type;
		result = prime * result + time_stamp;
		// Same constants Boolean.hashCode uses for true and false.
		result = prime * result + (value ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RFDoorHistoryInfo other = (RFDoorHistoryInfo) obj;
		if (ex_type != other.ex_type)
			return false;
		if (ex_value != other.ex_value)
			return false;
		if (info_type != other.info_type)
			return false;
		if (time_stamp != other.time_stamp)
			return false;
		if (value != other.value)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RFDoorHistoryInfo [value=" + value + ", info_type=" + info_type
				+ ", time_stamp=" + time_stamp + ", ex_type=" + ex_type
				+ ", ex_value=" + ex_value + "]";
	}

	@Override
	public int compareTo(RFDoorHistoryInfo another) {
		// Descending by time_stamp, compared directly rather than by subtraction so large values
		// cannot overflow; entries with the same time_stamp compare as 0 even when equals says
		// they differ.
		if (this.time_stamp > another.time_stamp) {
			return -1;
		} else if (this.time_stamp == another.time_stamp) {
			return 0;
		} else {
			return 1;
		}
	}

}
