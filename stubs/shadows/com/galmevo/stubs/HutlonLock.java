// Stand-in for a smart lock (com.galmevo.rf.hutlon) paired to an RF gateway, as clib_jni keeps it:
// its admin password, users, temporary PIN, notices, settings and open records.
package com.galmevo.stubs;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlLockStat;
import com.ixnezo.clib.HtlNoticeStat;
import com.ixnezo.clib.HtlSetPinParam;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One lock behind a gateway (by the gateway's serial). ShadowCLib calls it under its own lock. */
public class HutlonLock {
	/** Admin password a lock has when it leaves the factory (the app types it as "00" + these digits). */
	public static final String FACTORY_ADMIN = "123456";
	/** Create id of a user: type (1 finger, 2 password, 3 card, 5 remote) in the top 4 bits, number below. */
	static final short ADMIN_ID = 0x2000;
	static final short REMOTE_ID = 0x5000;
	private static final int HISTORY_MAX = 128;

	static final Map<Integer, HutlonLock> locks = new LinkedHashMap<Integer, HutlonLock>();
	private static int nextHandle = 0x70000;
	private static long nextSn = 490000000001L;

	final long gatewaySn;
	final int handle;
	final long sn;
	String name;
	String admin = FACTORY_ADMIN;
	int battery = 90;
	int vol = 2;
	int lang = 1;
	final List<HtlUserManageStat> users = new ArrayList<HtlUserManageStat>();
	/** Notice types 1 (all) to 6, each on or off. */
	final boolean[] notices = { false, true, true, true, true, true, true };
	HtlSetPinParam pin;
	final List<RfCommHistoryItem> history = new ArrayList<RfCommHistoryItem>();
	int historyIndex;
	/** First record index the app asked for last; the report carries a page of records from there. */
	int queryFrom;

	private HutlonLock(long gatewaySn) {
		this.gatewaySn = gatewaySn;
		handle = nextHandle++;
		sn = nextSn++;
		enrol(ADMIN_ID);
	}

	static void reset() {
		locks.clear();
	}

	/** Pairs a new lock to the gateway with this serial; returns the lock's serial. */
	public static long add(long gatewaySn) {
		HutlonLock l = new HutlonLock(gatewaySn);
		locks.put(l.handle, l);
		return l.sn;
	}

	static HutlonLock get(int handle) {
		return locks.get(handle);
	}

	/** A finger, password or card entered at the lock's own keypad (by its create id). */
	public static void enrol(long sn, int createId) {
		bySn(sn).enrol((short) createId);
	}

	HtlUserManageStat enrol(short createId) {
		HtlUserManageStat u = new HtlUserManageStat();
		u.index = (short) (users.size() + 1);
		u.pindex = u.index;
		u.create_id = createId;
		u.name = "";
		users.add(u);
		return u;
	}

	HtlUserManageStat user(int index) {
		for (HtlUserManageStat u : users) {
			if (u.index == index) {
				return u;
			}
		}
		return null;
	}

	/** An open of the lock by the user with this create id, recorded with the time of the lock's clock. */
	void open(short createId, long now) {
		RfCommHistoryItem h = new RfCommHistoryItem();
		h.index = ++historyIndex;
		h.timestamp = (int) (now / 1000);
		h.valid = true;
		h.type = RfCommHistoryItem.TYPE_HTL_LOCK_ONOFF;
		h.value = (byte) (createId >> 8);
		h.ex_value = (byte) createId;
		history.add(h);
		if (history.size() > HISTORY_MAX) {
			history.remove(0);
		}
	}

	/** The gateway's objects with this gateway's locks added as its slaves. */
	static DevInfo attach(DevInfo gw) {
		List<Obj> objs = new ArrayList<Obj>();
		if (gw.objs != null) {
			for (Obj o : gw.objs) {
				objs.add(o);
			}
		}
		for (HutlonLock l : locks.values()) {
			if (l.gatewaySn == gw.sn) {
				objs.add(l.slave(gw));
				gw.num_slave++;
			}
		}
		gw.objs = objs.toArray(new Obj[objs.size()]);
		gw.num_objs = gw.objs.length;
		return gw;
	}

	private Slave slave(DevInfo gw) {
		Slave s = RfGateway.slave(gw, handle, sn, name, gw.sub_type, RFDevStatu.D_T_HTLLOCK);
		s.rfdev = new RFDevStatu();
		s.rfdev.dev_type = RFDevStatu.D_T_HTLLOCK;
		HtlLockInfo info = new HtlLockInfo();
		info.lock_stat = new HtlLockStat();
		info.lock_stat.battery = battery;
		info.lock_stat.vol = vol;
		info.lock_stat.lang = lang;
		info.user_manage = new HtlUserManageStat[users.size()];
		for (int i = 0; i < users.size(); i++) {
			HtlUserManageStat u = users.get(i);
			HtlUserManageStat c = new HtlUserManageStat();
			c.index = u.index;
			c.pindex = u.pindex;
			c.create_id = u.create_id;
			c.name = u.name;
			c.pic_id = u.pic_id;
			c.is_close_stat_reminder = u.is_close_stat_reminder;
			info.user_manage[i] = c;
		}
		info.info_notice = new HtlNoticeStat[notices.length - 1];
		for (int t = 1; t < notices.length; t++) {
			info.info_notice[t - 1] = new HtlNoticeStat();
			info.info_notice[t - 1].type = (byte) t;
			info.info_notice[t - 1].support_remind = notices[t];
		}
		info.last_pin = RfGateway.copy(pin);
		s.rfdev.dev_priv_data = info;
		s.rfdev.chi = RfGateway.history(history, queryFrom, historyIndex);
		return s;
	}

	private static HutlonLock bySn(long sn) {
		for (HutlonLock l : locks.values()) {
			if (l.sn == sn) {
				return l;
			}
		}
		return null;
	}

	/** The user with this index as the lock holds it (for tests). */
	public static HtlUserManageStat user(long sn, int index) {
		return bySn(sn).user(index);
	}

	/** Whether the lock tells the phone of notices of this type (for tests). */
	public static boolean notice(long sn, int type) {
		return bySn(sn).notices[type];
	}

	/** The lock's volume: 1 high, 2 middle, 3 low, 4 mute (for tests). */
	public static int volume(long sn) {
		return bySn(sn).vol;
	}

	/** The temporary PIN the lock holds (for tests). */
	public static String pin(long sn) {
		HutlonLock l = bySn(sn);
		return l.pin == null ? null : l.pin.pwd;
	}
}
