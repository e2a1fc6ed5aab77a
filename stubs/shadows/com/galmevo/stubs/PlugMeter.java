// Stand-in for clib_jni's plug settings (with ShadowCLib): the meter's and the room thermometer's adjustments, the energy by day, the peak and valley times, the history records last asked for, and the firmware the plug runs and the vendor offers.
package com.galmevo.stubs;

import com.ixnezo.clib.AirPlugHistoryItem;
import com.ixnezo.clib.CommDevHisItem;
import com.ixnezo.clib.CommDevHistoryInfo;
import com.ixnezo.clib.CommDevHistoryItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.clib.ElecStatInfo;
import com.ixnezo.clib.Line24Hour;
import com.ixnezo.clib.PeakTime;
import com.ixnezo.clib.WkParamAdjust;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What a plug keeps beside its on/off state and energy: its meter's settings, by serial. */
class PlugMeter {
	private static final Map<Long, PlugMeter> meters = new HashMap<Long, PlugMeter>();
	/** The firmware the vendor offers for a kind of device (by sub_type): {version, date, notes, url}. */
	static final Map<Integer, String[]> offered = new HashMap<Integer, String[]>();

	/** The meter's adjust factor in percent: 100 reads the load as it is. */
	short adjust = 100;
	/** What the room thermometer adds to its reading, in tenths of a degree. */
	short envAdjust;
	final PeakTime peak = time(8 * 60, 14 * 60);
	final PeakTime valley = time(22 * 60, 10 * 60);
	/** The history records the app asked for last: from this index on, this many. */
	int hisFrom;
	int hisCount;
	/** Wh drawn by day (the day's start, on the app's calendar as the month figures are). */
	final Map<Long, Double> dayWh = new HashMap<Long, Double>();
	/** The firmware the plug runs. */
	String firmware = "1.0.0";

	static PlugMeter of(long sn) {
		PlugMeter m = meters.get(sn);
		if (m == null) {
			m = new PlugMeter();
			meters.put(sn, m);
		}
		return m;
	}

	static void reset() {
		meters.clear();
		offered.clear();
	}

	private static long dayStart(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	void addToday(double wh) {
		long today = dayStart(Calendar.getInstance());
		Double before = dayWh.get(today);
		dayWh.put(today, (before == null ? 0 : before) + wh);
	}

	/** The daily figures of the last 31 days in hundredths of a kWh, today first. */
	ElecDaysStatInfo days() {
		ElecDaysStatInfo info = new ElecDaysStatInfo();
		Calendar c = Calendar.getInstance();
		info.nearest_data_time = (int) (c.getTimeInMillis() / 1000);
		info.is_info_valid = true;
		info.days_count = ElecDaysStatInfo.MAX_DAY_PER_MONTH;
		info.elec_data = new short[info.days_count];
		for (int i = 0; i < info.days_count; i++) {
			Double wh = dayWh.get(dayStart(c));
			info.elec_data[i] = (short) (wh == null ? 0 : wh / 10);
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		return info;
	}

	/** The newer firmware offered for this kind of device, or null. */
	String[] newer(int subType) {
		String[] o = offered.get(subType);
		return o != null && o[0].compareTo(firmware) > 0 ? o : null;
	}

	/** Watts the meter reads for a load of this many watts. */
	static int read(long sn, int watts) {
		return watts * of(sn).adjust / 100;
	}

	private static PeakTime time(int begin, int last) {
		PeakTime t = new PeakTime();
		t.begin_minute = begin;
		t.last_minute = last;
		return t;
	}

	/** Leaves in the device's history the records last asked for, as the device's answer. */
	void reply(CommDevHistoryInfo his) {
		List<CommDevHistoryItem> asked = new ArrayList<CommDevHistoryItem>();
		for (CommDevHistoryItem i : his.items) {
			int index = ((CommDevHisItem) i.u).index;
			if (index >= hisFrom && index < hisFrom + hisCount) {
				asked.add(i);
			}
		}
		his.items = asked.toArray(new CommDevHistoryItem[asked.size()]);
		his.index = hisFrom;
	}

	/** The room temperature every 10 minutes over the last day, newest first; 120 before the plug was there. */
	static Line24Hour roomLine(ShadowCLib.Device d, long now) {
		Line24Hour l = new Line24Hour();
		l.is_valid = true;
		l.data = new byte[144];
		for (int i = 0; i < l.data.length; i++) {
			long at = now - i * 600000L;
			boolean on = false;
			byte mode = 0;
			byte temp = 0;
			for (AirPlugHistoryItem h : d.history) {
				if (h.timestamp * 1000L <= at) {
					on = h.onoff;
					mode = h.mode;
					temp = h.temp;
				}
			}
			l.data[i] = (byte) (at < d.created ? 120 : (on && mode != 3 ? temp : d.ambient) + of(d.sn).envAdjust / 10);
		}
		return l;
	}

	/** Reports the settings in what the device tells the app. */
	void fill(DevInfo dev, ElecStatInfo stat) {
		stat.peak_time = time(peak.begin_minute, peak.last_minute);
		stat.valley_time = time(valley.begin_minute, valley.last_minute);
		// the vendor whose server offers the device's firmware
		dev.vendor_id = "vendor";
		if (dev.airPlug != null) {
			dev.airPlug.is_support_elec_ajust = true;
			dev.airPlug.elec_ajust_value = adjust;
			dev.airPlug.is_support_room_temp_ajust = true;
			dev.airPlug.ajust_info = new WkParamAdjust();
			dev.airPlug.env_temp_ajust_value = envAdjust;
			dev.airPlug.room_temp += envAdjust / 10;
			// the thermometer can be set to 5 degrees either side of what it reads now
			dev.airPlug.env_room_temp_low = (short) (dev.airPlug.room_temp - 5);
			dev.airPlug.env_room_temp_high = (short) (dev.airPlug.room_temp + 5);
		}
	}
}
