package com.ixnezo.clib;

/**
 * One notice setting of a lock: its type (1 is the master switch) and whether reminders are on.
 * Ordered by type; equal when type and setting match, so a changed list can be told apart.
 */
public class HtlNoticeStat implements Comparable<HtlNoticeStat> {
	public byte type;
	public boolean support_remind;

	@Override
	public int compareTo(HtlNoticeStat another) {
		return type - another.type;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HtlNoticeStat)) {
			return false;
		}
		HtlNoticeStat other = (HtlNoticeStat) o;
		return type == other.type && support_remind == other.support_remind;
	}

	@Override
	public int hashCode() {
		return type * 2 + (support_remind ? 1 : 0);
	}
}
