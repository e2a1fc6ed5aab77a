package com.ixnezo.utils;

import com.ixnezo.typeapis.ElecApi;

import java.util.Calendar;

/**
 * One month's electricity of a device: its total, peak and valley parts. id is the row (0 for the
 * current month), month the calendar month (0-11). Sorts by power, smallest first.
 */
public class MonthPower implements Comparable<MonthPower> {
	private static final int TYPE_PEAK = 1;
	private static final int TYPE_VALLEY = 2;
	private static final int TYPE_NORMAL = 0;

	public int id;
	public int month;
	public int power;
	public int peak;
	public int valley;

	public MonthPower(int id, int month, ElecApi elec) {
		this.id = id;
		this.month = month;
		if (elec != null && elec.getElecStatInfo() != null) {
			peak = elec.getElecValueByMonth(TYPE_PEAK, month);
			valley = elec.getElecValueByMonth(TYPE_VALLEY, month);
			power = peak + valley > 0 ? peak + valley : elec.getElecValueByMonth(TYPE_NORMAL, month);
		}
	}

	/** The current month. */
	public MonthPower(ElecApi elec) {
		this(0, Calendar.getInstance().get(Calendar.MONTH), elec);
	}

	@Override
	public int compareTo(MonthPower another) {
		return power < another.power ? -1 : (power == another.power ? 0 : 1);
	}
}
