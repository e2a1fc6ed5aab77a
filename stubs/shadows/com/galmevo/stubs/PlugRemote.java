// Stand-in for clib_jni's state of an air conditioner plug's IR remote: the keys it has learned, the key it is learning, the last key it sent, the air conditioner's code set it matched, its smart temperature control, temperature curve, LED colours and mode, child lock and smart standby; for a smart remote panel, its set-top box remote's code set, its own keys and its name.
package com.galmevo.stubs;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirPlugKeyStat;
import com.ixnezo.clib.AirPlugNoScreenKeyInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CodeMatchState;
import com.ixnezo.clib.PairRcInfo;
import com.ixnezo.clib.RcFixedKeyInfo;
import com.ixnezo.clib.RcInfo;
import com.ixnezo.clib.RcMatchStat;
import com.ixnezo.clib.RcUserKeyInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.TempCurve;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The remote part of one plug (by its serial, which the home never gives twice), beside ShadowCLib.Device. */
public final class PlugRemote {
	private static final Map<Long, PlugRemote> remotes = new HashMap<Long, PlugRemote>();

	/** Whether the plug's firmware learns keys of other remotes, and whether its timers also set mode and temperature. */
	boolean learns;
	boolean periodTimers = true;
	boolean extTimers = true;
	final List<AirPlugNoScreenKeyInfo> keys = new ArrayList<AirPlugNoScreenKeyInfo>();
	/** The air conditioner state a snapshot key sets, by key. */
	final Map<Byte, AirPlugKeyStat> snapshots = new HashMap<Byte, AirPlugKeyStat>();
	byte nextId = 1;
	/** The panel the plug drives the air conditioner with: 0 its own codes, 1 a panel of keys to learn, 2 such a panel with a screen. */
	byte panType;
	/** The key waiting for its code, 0 when none. */
	byte learning;
	byte lastSent;
	int handle;
	/** Keeps the room between temp_min and temp_max in its hours and days. */
	AcTempCtrl tempCtrl = new AcTempCtrl();
	/** ext_type of the enhanced plugs, whose smart remote panel also drives a set-top box. */
	static final int EXT_ENHANCED = Slave.ETYPE_IJ_808_H_ENH_16A;
	static final int EXT_ENHANCED2 = Slave.ETYPE_IJ_808_H_ENH_16A_NO_INPUT;
	/** The set-top box remote: its id, the keys pressed so far while matching (-1 when not matching) and whether a code set matched. */
	static final byte STB_ID = 1;
	static final byte TV_ID = 2;
	static final byte MATCH_STEPS = 3;
	static final byte[] STB_KEYS = { 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 23, 28, 29, 30, 46 };
	int matchStep = -1;
	boolean stbMatched;
	/** The set-top box key learning its code from the box's remote, 0 when none; the keys learned so. */
	byte stbLearning;
	final java.util.Set<Byte> stbLearned = new java.util.HashSet<Byte>();
	/** The set-top box remote's own keys (ids after its fixed ones) and the name the remote panel goes by. */
	final List<RcUserKeyInfo> userKeys = new ArrayList<RcUserKeyInfo>();
	byte nextUserKey = (byte) (STB_KEYS[STB_KEYS.length - 1] + 1);
	String rcName;
	/** The air conditioner's remote keys pressed while a code match runs (-1 when none) and the keys it takes; the air conditioner's code set and the one the plug uses (0 before a match); whether the plug was set up without one. */
	int acStep = -1;
	int acSteps;
	int acCode = 1;
	int codeId;
	boolean uncoded;
	/** The LED ring's colour (an index of the app's colour list) while on and while off; the LED's mode, the child lock and smart standby. */
	int ledOn;
	int ledOff;
	int ledMode;
	byte childLock;
	boolean smartSleep;
	/** The temperature of each hour from begin_hour, or null before one is set. */
	AcTempCurve curve;

	static synchronized PlugRemote of(long sn) {
		PlugRemote r = remotes.get(sn);
		if (r == null) {
			r = new PlugRemote();
			remotes.put(sn, r);
		}
		return r;
	}

	/** For tests: the plug with this serial has firmware that learns keys. */
	public static void learnsKeys(long sn) {
		of(sn).learns = true;
	}

	/** For tests: the plug's air conditioner has no code set yet; it takes air commands once a code match finds one. */
	public static void noCodeSet(long sn) {
		of(sn).uncoded = true;
	}

	static synchronized boolean noCode(long sn) {
		PlugRemote r = remotes.get(sn);
		return r != null && r.uncoded && r.codeId == 0;
	}

	/** For tests: the plug with this serial has older firmware whose period timers only switch it on and off. */
	public static void plainTimers(long sn) {
		of(sn).extTimers = false;
	}

	/** For tests: the plug with this serial has the oldest firmware, whose timers switch it at a time. */
	public static void pointTimers(long sn) {
		of(sn).periodTimers = false;
		of(sn).extTimers = false;
	}

	/** For tests: the plug drives an air conditioner of this panel type by the keys 1 to 9 of a panel (power, temperature and fan up and down, four modes), each learned from its remote. */
	public static void panel(long sn, byte type) {
		PlugRemote r = of(sn);
		synchronized (PlugRemote.class) {
			r.learns = true;
			r.panType = type;
			for (byte id = 1; id <= 9; id++) {
				AirPlugNoScreenKeyInfo k = new AirPlugNoScreenKeyInfo();
				k.key_id = id;
				r.keys.add(k);
			}
			r.nextId = 10;
		}
	}

	/**
	 * For tests: a key of the appliance's own remote is pressed at the plug; a learning key takes
	 * its code, and a code set match goes a step on (matched after MATCH_STEPS keys).
	 */
	public static void pressRemoteKey(long sn) {
		PlugRemote r = of(sn);
		int event;
		synchronized (PlugRemote.class) {
			if (r.learning != 0) {
				r.find(r.learning).is_learn_code = true;
				r.learning = 0;
				event = CLib.SAE_LEARN_KEY_SUCCESSED;
			} else if (r.stbLearning != 0) {
				r.stbLearned.add(r.stbLearning);
				r.stbLearning = 0;
				event = CLib.SAE_LEARN_KEY_SUCCESSED;
			} else if (r.matchStep >= 0) {
				r.matchStep++;
				r.stbMatched = r.matchStep >= MATCH_STEPS;
				event = r.stbMatched ? CLib.SAE_CODE_MATCH_OK : CLib.SAE_CODE_MATCH_STAT_MODIFY;
			} else if (r.acStep >= 0 && r.acStep < r.acSteps) {
				if (++r.acStep == r.acSteps) {
					r.codeId = r.acCode;
				}
				event = r.acStep == r.acSteps ? CLib.SAE_CODE_MATCH_OK : CLib.SAE_CODE_MATCH_STAT_MODIFY;
			} else {
				return;
			}
		}
		CLib.Callback(event, r.handle, 0);
		if (event != CLib.SAE_CODE_MATCH_STAT_MODIFY) {
			ShadowCLib.remoteChanged(r.handle);
		}
		synchronized (PlugRemote.class) {
			if (r.stbMatched) {
				r.matchStep = -1;
			}
		}
	}

	synchronized RcMatchStat matchStat() {
		RcMatchStat m = new RcMatchStat();
		m.cur_step = (byte) Math.max(0, matchStep);
		m.max_step = MATCH_STEPS;
		m.recommon_key_id = STB_KEYS[Math.max(0, matchStep) % STB_KEYS.length];
		return m;
	}

	synchronized CodeMatchState codeMatchState() {
		CodeMatchState s = new CodeMatchState();
		s.cur_step = Math.max(0, acStep);
		s.max_step = acSteps;
		return s;
	}

	RcUserKeyInfo userKey(byte id) {
		for (RcUserKeyInfo k : userKeys) {
			if (k.key_id == id) {
				return k;
			}
		}
		return null;
	}

	/** For tests: the key the plug sent last, 0 when none. */
	public static byte lastSent(long sn) {
		return of(sn).lastSent;
	}

	AirPlugNoScreenKeyInfo find(byte id) {
		for (AirPlugNoScreenKeyInfo k : keys) {
			if (k.key_id == id) {
				return k;
			}
		}
		return null;
	}

	/** The curve's hour that runs now (on one of its days, any day when week is 0), or null. */
	TempCurve curveAt(Calendar c) {
		int bit = 1 << (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
		if (curve == null || !curve.enable || (curve.week != 0 && (curve.week & bit) == 0)) {
			return null;
		}
		int hour = c.get(Calendar.HOUR_OF_DAY);
		for (TempCurve t : curve.curves) {
			if (t != null && t.time == hour) {
				return t;
			}
		}
		return null;
	}

	/** Whether the smart control is on at this time: on one of its days (bit 0 Sunday), from begin_hour to end_hour (across midnight when it ends earlier, all day when they are equal). */
	boolean controlsAt(Calendar c) {
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int b = tempCtrl.begin_hour;
		int e = tempCtrl.end_hour;
		boolean inHours = b == e || (b < e ? hour >= b && hour < e : hour >= b || hour < e);
		return tempCtrl.enable && inHours && (tempCtrl.week & (1 << (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY))) != 0;
	}

	/** What the plug reports of its remote. */
	synchronized void fill(int handle, int extType, AirPlug p) {
		this.handle = handle;
		if (extType == EXT_ENHANCED || extType == EXT_ENHANCED2) {
			p.priv_rc = new PairRcInfo();
			p.priv_rc.stb_info = new RcInfo();
			p.priv_rc.stb_info.d_id = STB_ID;
			p.priv_rc.stb_info.is_matched = stbMatched;
			p.priv_rc.stb_info.fk = new RcFixedKeyInfo[STB_KEYS.length];
			for (int i = 0; i < STB_KEYS.length; i++) {
				p.priv_rc.stb_info.fk[i] = new RcFixedKeyInfo();
				p.priv_rc.stb_info.fk[i].key_id = STB_KEYS[i];
				p.priv_rc.stb_info.fk[i].has_code = stbMatched || stbLearned.contains(STB_KEYS[i]);
			}
			p.priv_rc.name = rcName;
			p.priv_rc.stb_info.uk = new RcUserKeyInfo[userKeys.size()];
			for (int i = 0; i < userKeys.size(); i++) {
				p.priv_rc.stb_info.uk[i] = new RcUserKeyInfo();
				p.priv_rc.stb_info.uk[i].key_id = userKeys.get(i).key_id;
				p.priv_rc.stb_info.uk[i].name = userKeys.get(i).name;
				p.priv_rc.stb_info.uk[i].has_code = stbLearned.contains(userKeys.get(i).key_id);
			}
			p.priv_rc.stb_info.user_def_key_num = (byte) userKeys.size();
			// the panel's TV remote, whose code set is not matched here
			p.priv_rc.tv_info = new RcInfo();
			p.priv_rc.tv_info.d_id = TV_ID;
			p.priv_rc.tv_info.fk = new RcFixedKeyInfo[0];
			p.priv_rc.tv_info.uk = new RcUserKeyInfo[0];
		}
		p.is_support_learn_snapshort = learns;
		p.key_stat = new AirPlugKeyStat(p);
		p.is_support_switch_pan = panType != 0;
		p.current_pan_type = panType;
		p.is_support_peroid_ext_timer = extTimers;
		p.is_support_period_timer = periodTimers;
		p.keys = new AirPlugNoScreenKeyInfo[keys.size()];
		for (int i = 0; i < p.keys.length; i++) {
			AirPlugNoScreenKeyInfo k = keys.get(i);
			p.keys[i] = new AirPlugNoScreenKeyInfo();
			p.keys[i].key_id = k.key_id;
			p.keys[i].name = k.name;
			p.keys[i].is_learn_code = k.is_learn_code;
			p.keys[i].is_snapshot_key = k.is_snapshot_key;
			p.keys[i].is_support_learn = learns;
		}
		p.tempCtrl = RfGateway.copy(tempCtrl);
		p.is_support_temp_curve = true;
		p.is_support_led_color = true;
		p.led_color_on = ledOn;
		p.led_color_off = ledOff;
		p.air_led_smart_on_off = ledMode;
		p.child_lock_value = childLock;
		p.smart_sleep_enable = smartSleep;
		p.current_code_id = codeId;
		p.tempCurve = curve == null ? new AcTempCurve[0] : new AcTempCurve[] { RfGateway.copy(curve) };
	}
}
