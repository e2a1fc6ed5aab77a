/*
 * One lock history entry (creator id, type, value, timestamp), which can be serialized and sorts
 * newest first. equals and hashCode use those four fields and ignore is_valid, which is also left
 * out of fastjson output.
 */
package com.ixnezo.clib;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class HtlHistory implements Serializable,Comparable<HtlHistory>{
	private static final long serialVersionUID = 1L;
	/**
	 * serialize=false keeps is_valid out of JSON that fastjson writes.
	 */
	@JSONField(serialize=false)
    public boolean is_valid;

    public static final byte HTLLOCK_HISTORY_TYPE_LOCKONOFF			= 0x01;
    public static final byte HTLLOCK_HISTORY_TYPE_LOWAC				= 0x02;
    public static final byte HTLLOCK_HISTORY_TYPE_FORCELOCK			= 0x03;
    public static final byte HTLLOCK_HISTORY_TYPE_DOORISOPEN		= 0X04;
    public static final byte HTLLOCK_HISTORY_TYPE_ERRORINPUT		= 0X05;
    public static final byte HTLLOCK_HISTORY_TYPE_HIJACK			= 0X06;
    public static final byte HTLLOCK_HISTORY_TYPE_MANDLE			= 0X07;
	public short create_id;
	public byte info_type;
	public int time_stamp;
	public byte value;
	@Override
	public int compareTo(HtlHistory his) {
		if(this.time_stamp > his.time_stamp)
			return -1;
		else if(this.time_stamp == his.time_stamp)
			return 0;
		else
			return 1;
	}
	
	@Override
	public int hashCode() {
		// Combines the same four fields as equals, so equal entries get equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime*result + this.create_id;
		result = prime*result + this.info_type;
		result = prime*result + this.time_stamp;
		result = prime*result + this.value;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this==obj) {
			return true;
		}
		if (obj==null) {
			return false;
		}
		// An exact class match is required, so a subclass instance never equals a plain
		// HtlHistory.
		if (this.getClass()!=obj.getClass()) {
			return false;
		}
		HtlHistory other = (HtlHistory)obj;
		if (this.create_id!=other.create_id) {
			return false;
		}
		if (this.info_type!=other.info_type) {
			return false;
		}
		if (this.time_stamp!=other.time_stamp) {
			return false;
		}
		if (this.value!=other.value) {
			return false;
		}
		return true;
	}
	@Override
	public String toString() {
		return "HtlHistory [is_valid=" + is_valid + ", value=" + value
				+ ", info_type=" + info_type + ", time_stamp=" + time_stamp
				+ ", create_id=" + create_id + "]";
	}
	
	
}
