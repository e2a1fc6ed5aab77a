// Stand-in for the RF gateway part of clib_jni: the gateway's radio sub-devices (slaves) and their state.
package com.galmevo.stubs;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommApConfig;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtZhMotor;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.CommDhcpConfig;
import com.ixnezo.clib.CommWanConfig;
import com.ixnezo.clib.CommWanConfigItem;
import com.ixnezo.clib.CommWanPhyConfig;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanUserManage;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RFLampRmtCtrlInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.RFRmtCtrlInfo;
import com.ixnezo.clib.RfCommHistoryInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.RFRmtCtrlKeyInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.WanRequestConfig;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Each gateway (by serial) holds its sub-devices: bound ones, and ones in pairing mode that it
 * lists as unbound until the app binds them. A sub-device of any kind is one Sub: its type, name,
 * timers and a state object of its kind (the slave's rfdev.dev_priv_data) that the natives of its
 * kind change.
 */
public final class RfGateway {
	public static final int SUB_RFGW = Slave.IJ_RFGW;
	public static final int EXT_RFGW = Slave.ETYPE_IJ_RFGW_6621;
	/** The 3.0 gateway, which also opens a Wi-Fi hotspot. */
	public static final int EXT_RFGW_WIFI = Slave.ETYPE_IJ_RFGW_3;

	/** One radio sub-device. */
	public static class Sub {
		public long sn;
		public int handle;
		public int extType;
		public String name;
		public int status = Obj.BMS_BIND_ONLINE;
		/** Kind-specific state: the slave's rfdev.dev_priv_data. */
		public Object state;
		public long gwSn;
		/** Its timers (CommTimer or the kind's subclass, e.g. a curtain's target position). */
		public final List<CommTimer> timers = new ArrayList<CommTimer>();
		/** Its records (a scene key run, renamed ...), indexed from 1. */
		public final List<RfCommHistoryItem> history = new ArrayList<RfCommHistoryItem>();
		/** The first record index the app asked for last; its report carries a page from there. */
		int queryFrom;
	}

	static class Gw {
		long sn;
		final List<Sub> subs = new ArrayList<Sub>();
		byte channel = 1;
		byte commpat;
		/** The Wi-Fi hotspot a 3.0 gateway (ext type 3) opens. */
		CommApConfig ap;
		/** A 3.0 gateway's WAN ports and the DHCP server of its own network. */
		CommWanConfig wan;
		CommDhcpConfig dhcp;
		/** Smart defence: a 3.0 gateway tells of phones it doesn't know joining its network. */
		boolean lanGuard;
		/** Its groups of sub-devices, by group id. */
		final Map<Byte, RFDevGroupInfo> groups = new LinkedHashMap<Byte, RFDevGroupInfo>();
		/** Its lamp remotes, each with four keys that lamps are bound to. */
		final List<RFRmtCtrlInfo> remotes = new ArrayList<RFRmtCtrlInfo>();
	}

	private static final Gson GSON = new Gson();
	private static final int HISTORY_PAGE = 10;
	private static final int HISTORY_MAX = 128;
	private static final Map<Long, Gw> gateways = new LinkedHashMap<Long, Gw>();
	private static int nextHandle = 0x100000;
	private static long nextSn = 900000000001L;

	private RfGateway() {
	}

	static void reset() {
		gateways.clear();
	}

	static boolean isGateway(int subType) {
		return subType == SUB_RFGW;
	}

	private static Gw gw(long sn) {
		Gw g = gateways.get(sn);
		if (g == null) {
			g = new Gw();
			g.sn = sn;
			gateways.put(sn, g);
		}
		return g;
	}

	private static Sub newSub(long gwSn, int extType, Object state) {
		Sub s = new Sub();
		s.sn = nextSn++;
		s.handle = nextHandle++;
		s.name = String.valueOf(s.sn);
		s.extType = extType;
		s.state = state;
		s.gwSn = gwSn;
		return s;
	}

	/** A sub-device of this kind joined to the gateway; state is what its pages read (may be null). */
	public static Sub addSub(long gwSn, int extType, Object state) {
		Sub s = newSub(gwSn, extType, state);
		gw(gwSn).subs.add(s);
		return s;
	}

	/** A sub-device in pairing mode: the gateway lists it as unbound until the app binds it. */
	public static Sub addWaiting(long gwSn, int extType, Object state) {
		Sub s = addSub(gwSn, extType, state);
		s.status = Obj.BMS_UNBIND;
		return s;
	}

	/** A sub-device's record time, in seconds of the calendar that its pages sort and date records by. */
	static int stamp() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** A copy of a state object, so what the app holds and what the device holds stay apart. */
	@SuppressWarnings("unchecked")
	static <T> T copy(T state) {
		return state == null ? null : (T) GSON.fromJson(GSON.toJson(state), state.getClass());
	}

	/** The sub-device takes the whole state the app sent (a light's colour, brightness, power). */
	static int setState(int handle, Object state) {
		Sub s = sub(handle);
		if (s == null || state == null) {
			return s == null ? CLib.RS_NOT_FOUND : CLib.RS_INVALID_PARAM;
		}
		s.state = copy(state);
		return CLib.RS_OK;
	}

	/** Applies a command to the state of the sub-device with this handle, when it is of this kind. */
	static <T> int change(int handle, Class<T> kind, Consumer<T> command) {
		Sub s = sub(handle);
		if (s == null || !kind.isInstance(s.state)) {
			return s == null ? CLib.RS_NOT_FOUND : CLib.RS_NOT_SUPPORT;
		}
		command.accept(kind.cast(s.state));
		return CLib.RS_OK;
	}

	static int putTimer(int handle, CommTimer t) {
		Sub s = sub(handle);
		return s == null ? CLib.RS_NOT_FOUND : putTimer(s.timers, t);
	}

	/**
	 * Stores a new timer (id 0 gets the next id, told back in t) or replaces the one with its id;
	 * RS_EXIST when another timer already runs at that time on one of its days.
	 */
	static int putTimer(List<CommTimer> timers, CommTimer t) {
		if (t == null || t.hour < 0 || t.hour > 23 || t.min < 0 || t.min > 59) {
			return CLib.RS_INVALID_PARAM;
		}
		for (CommTimer o : timers) {
			if (o.id != t.id && o.hour == t.hour && o.min == t.min && (o.week == 0 || t.week == 0 || (o.week & t.week) != 0)) {
				return CLib.RS_EXIST;
			}
		}
		if (t.id == 0) {
			if (timers.size() >= CommTimerInfo.SF_MAX_COMMTIMERS) {
				return CLib.RS_ERROR;
			}
			for (CommTimer o : timers) {
				t.id = (byte) Math.max(t.id, o.id);
			}
			t.id++;
		} else {
			delTimer(timers, t.id);
		}
		CommTimer kept = copyTimer(t);
		if (kept instanceof CommTimerExtZhMotor) {
			// a curtain motor keeps one kind of timer: go to a position
			kept.type = CommTimer.UT_TYPE_ON;
		}
		timers.add(kept);
		return CLib.RS_OK;
	}

	static int delTimer(int handle, int id) {
		Sub s = sub(handle);
		return s == null ? CLib.RS_NOT_FOUND : delTimer(s.timers, id);
	}

	static int delTimer(List<CommTimer> timers, int id) {
		for (int i = 0; i < timers.size(); i++) {
			if (timers.get(i).id == id) {
				timers.remove(i);
				return CLib.RS_OK;
			}
		}
		return CLib.RS_NOT_FOUND;
	}

	/** A copy of a timer with its kind's extra (a thermostat's mode and set point). */
	static CommTimer copyTimer(CommTimer t) {
		CommTimer c = copy(t);
		c.extInfo = copy(t.extInfo);
		return c;
	}

	/** The timers as a device reports them. */
	static CommTimerInfo timerInfo(List<CommTimer> timers) {
		CommTimerInfo info = new CommTimerInfo();
		info.timers = new ArrayList<CommTimer>();
		for (CommTimer t : timers) {
			info.timers.add(copyTimer(t));
		}
		info.timer = info.timers.toArray(new CommTimer[0]);
		info.max_timer_count = CommTimerInfo.SF_MAX_COMMTIMERS;
		return info;
	}

	/** The sub-device keeps a record of what happened to it (type and value as its history page reads them). */
	static void record(int handle, int type, int value) {
		Sub s = sub(handle);
		RfCommHistoryItem h = new RfCommHistoryItem();
		h.valid = true;
		h.type = (byte) type;
		h.value = (byte) value;
		h.timestamp = stamp();
		h.index = s.history.size() + 1;
		s.history.add(h);
	}

	/** Asks a sub-device for its records from this index on; false when there is no such sub-device. */
	static boolean queryHistory(int handle, int from) {
		Sub s = sub(handle);
		if (s != null) {
			s.queryFrom = from;
		}
		return s != null;
	}

	/** The page of a sub-device's (or a lock's) records from the index last asked for, and the last index it gave. */
	static RfCommHistoryInfo history(List<RfCommHistoryItem> records, int from, int current) {
		RfCommHistoryInfo his = new RfCommHistoryInfo();
		List<RfCommHistoryItem> page = new ArrayList<RfCommHistoryItem>();
		for (RfCommHistoryItem h : records) {
			if (h.index >= from && page.size() < HISTORY_PAGE) {
				page.add(copy(h));
			}
		}
		his.items = page.toArray(new RfCommHistoryItem[0]);
		his.index = page.isEmpty() ? from : page.get(0).index;
		his.index_current = current;
		his.max_count = HISTORY_MAX;
		return his;
	}

	/** A 3.0 gateway's two WAN ports, 1 wired and 2 wireless, each with its three ways in (1 static, 2 DHCP, 3 PPPoE); DHCP at first. */
	private static CommWanConfig wan(Gw g) {
		if (g.wan == null) {
			g.wan = new CommWanConfig();
			g.wan.config = new CommWanPhyConfig[2];
			for (int p = 0; p < 2; p++) {
				CommWanPhyConfig c = g.wan.config[p] = new CommWanPhyConfig();
				c.wan_phy_type = p + 1;
				c.index = (byte) p;
				c.select_network_type = 2;
				c.config = new CommWanConfigItem[3];
				for (int t = 0; t < 3; t++) {
					c.config[t] = new CommWanConfigItem();
					c.config[t].network_type = t + 1;
				}
			}
		}
		return g.wan;
	}

	/** Takes the way a WAN port (by index) goes out, 1 static, 2 DHCP or 3 PPPoE, with its addresses or account. */
	static int setWan(long gwSn, WanRequestConfig r) {
		CommWanConfig w = wan(gw(gwSn));
		if (r == null || r.index < 0 || r.index >= w.config.length || r.wan_type < 1 || r.wan_type > 3) {
			return CLib.RS_INVALID_PARAM;
		}
		w.config[r.index].select_network_type = (byte) r.wan_type;
		CommWanConfigItem c = w.config[r.index].config[r.wan_type - 1];
		c.ip = r.ip;
		c.mask = r.mask;
		c.getway_ip = r.getway_ip;
		c.main_dns = r.main_dns;
		c.sub_dns = r.sub_dns;
		c.name = r.name;
		c.pwd = r.pwd;
		c.peer_ip = r.peer_ip;
		return CLib.RS_OK;
	}

	/** The gateway's own network hands out 192.168.10.100-200 for 12 hours (time in minutes) at first. */
	private static CommDhcpConfig dhcp(Gw g) {
		if (g.dhcp == null) {
			g.dhcp = new CommDhcpConfig();
			g.dhcp.getway_ip = "192.168.10.1";
			g.dhcp.mask = "255.255.255.0";
			g.dhcp.start_ip = "192.168.10.100";
			g.dhcp.end_ip = "192.168.10.200";
			g.dhcp.time = 720;
		}
		return g.dhcp;
	}

	/** Command 1 turns smart defence on (1) or off (0). */
	static int lanGuard(long gwSn, byte cmd, int on) {
		if (cmd != 1 || on < 0 || on > 1) {
			return cmd != 1 ? CLib.RS_NOT_SUPPORT : CLib.RS_INVALID_PARAM;
		}
		gw(gwSn).lanGuard = on == 1;
		return CLib.RS_OK;
	}

	static int setDhcp(long gwSn, CommDhcpConfig c) {
		if (c == null || c.time < 0 || c.getway_ip == null || c.getway_ip.isEmpty() || c.start_ip == null || c.end_ip == null) {
			return CLib.RS_INVALID_PARAM;
		}
		gw(gwSn).dhcp = copy(c);
		return CLib.RS_OK;
	}

	/** A new gateway's hotspot is open (no password), named after its serial, on an automatic channel. */
	private static CommApConfig ap(Gw g) {
		if (g.ap == null) {
			g.ap = new CommApConfig();
			g.ap.enable = 1;
			g.ap.pow = 1;
			g.ap.ssid = "RFGW-" + (g.sn % 10000);
			g.ap.pwd = "";
		}
		return g.ap;
	}

	/** Takes a hotspot setting: a name of 1-32 characters, no password or one of 8-63, channel 1-13 when fixed. */
	static int setAp(long gwSn, CommApConfig c) {
		if (c == null || c.ssid == null || c.ssid.isEmpty() || c.ssid.length() > 32
				|| (c.is_enc != 0 && (c.pwd == null || c.pwd.length() < 8 || c.pwd.length() > 63))
				|| (c.channle_mode == 1 && (c.channel < 1 || c.channel > 13))) {
			return CLib.RS_INVALID_PARAM;
		}
		gw(gwSn).ap = copy(c);
		return CLib.RS_OK;
	}

	/** The gateway's radio: compatibility mode 0-2 and channel 1-127. */
	static int setMode(long gwSn, byte mode, byte channel) {
		if (mode < 0 || mode > 2 || channel < 1) {
			return CLib.RS_INVALID_PARAM;
		}
		Gw g = gw(gwSn);
		g.commpat = mode;
		g.channel = channel;
		return CLib.RS_OK;
	}

	/** A sub-device's name: 1 to 15 characters. */
	static int rename(int handle, String name) {
		Sub s = sub(handle);
		if (s == null || name == null || name.isEmpty() || name.length() > RFDevGwInfo.MAX_NICKNAME_LENTH) {
			return s == null ? CLib.RS_NOT_FOUND : CLib.RS_INVALID_PARAM;
		}
		s.name = name;
		return CLib.RS_OK;
	}

	/** The gateway forgets these sub-devices (by handle). */
	static int remove(long gwSn, int[] handles) {
		List<Sub> subs = gw(gwSn).subs;
		for (int h : handles) {
			Sub s = sub(h);
			if (s == null || !subs.remove(s)) {
				return CLib.RS_NOT_FOUND;
			}
		}
		return CLib.RS_OK;
	}

	/** A lamp remote paired with the gateway, these lamps bound to its first key (A). */
	public static void addRemote(long gwSn, int id, Sub... lamps) {
		RFRmtCtrlInfo r = new RFRmtCtrlInfo();
		r.r_id = id;
		r.key = new RFRmtCtrlKeyInfo[4];
		for (int k = 0; k < r.key.length; k++) {
			r.key[k] = new RFRmtCtrlKeyInfo();
			r.key[k].slave_handle = new int[k == 0 ? lamps.length : 0];
		}
		for (int i = 0; i < lamps.length; i++) {
			RFLightState lamp = (RFLightState) lamps[i].state;
			r.key[0].slave_handle[i] = lamps[i].handle;
			r.key[0].lamp_type = r.lamp_type = lamp.lamp_type;
			lamp.r_info = new RFLampRmtCtrlInfo[] { new RFLampRmtCtrlInfo() };
			lamp.r_info[0].remote_id = id;
		}
		r.key[0].real_count = lamps.length;
		gw(gwSn).remotes.add(r);
	}

	/** The lamps bound to a remote's key (7: to any of its keys) take this state; each keeps its own type and bindings. */
	static int remoteKey(long gwSn, int id, int key, RFLightState state) {
		for (RFRmtCtrlInfo r : gw(gwSn).remotes) {
			if (r.r_id != id) {
				continue;
			}
			for (int k = 0; k < r.key.length; k++) {
				for (int h = 0; (key == 7 || key == k) && h < r.key[k].slave_handle.length; h++) {
					Sub lamp = sub(r.key[k].slave_handle[h]);
					if (lamp != null) {
						light(lamp, state);
					}
				}
			}
			return CLib.RS_OK;
		}
		return CLib.RS_NOT_FOUND;
	}

	/** A lamp takes the state sent to many (by a remote's key, to a group); it keeps its own type and bindings. */
	private static void light(Sub lamp, RFLightState state) {
		RFLightState was = (RFLightState) lamp.state;
		setState(lamp.handle, state);
		((RFLightState) lamp.state).lamp_type = was.lamp_type;
		((RFLightState) lamp.state).r_info = was.r_info;
	}

	/** The lights of the gateway's group take this state. */
	static int groupCtrl(long gwSn, byte id, Object state) {
		RFDevGroupInfo group = gw(gwSn).groups.get(id);
		if (group == null || !(state instanceof RFLightState)) {
			return group == null ? CLib.RS_NOT_FOUND : CLib.RS_INVALID_PARAM;
		}
		for (Sub s : gw(gwSn).subs) {
			for (long sn : group.dev_sn) {
				if (s.sn == sn && s.state instanceof RFLightState) {
					light(s, (RFLightState) state);
				}
			}
		}
		return CLib.RS_OK;
	}

	/** The gateway forgets all its sub-devices. */
	static int removeAll(long gwSn) {
		gw(gwSn).subs.clear();
		return CLib.RS_OK;
	}

	/** Binds the unbound sub-device with this serial. */
	static int join(long sn) {
		for (Gw g : gateways.values()) {
			for (Sub s : g.subs) {
				if (s.sn == sn && s.status == Obj.BMS_UNBIND) {
					s.status = Obj.BMS_BIND_ONLINE;
					return CLib.RS_OK;
				}
			}
		}
		return CLib.RS_NOT_FOUND;
	}

	/**
	 * Keeps a group of the gateway's sub-devices (by serial); a new one (id 0) takes the next free
	 * id. A group without members, or with a serial the gateway doesn't hold, is refused.
	 */
	static int setGroup(long gwSn, RFDevGroupInfo group) {
		Gw g = gw(gwSn);
		if (group.dev_sn == null || group.dev_sn.length == 0) {
			return CLib.RS_INVALID_PARAM;
		}
		for (long sn : group.dev_sn) {
			boolean held = false;
			for (Sub s : g.subs) {
				held |= s.sn == sn;
			}
			if (!held) {
				return CLib.RS_INVALID_PARAM;
			}
		}
		RFDevGroupInfo kept = copy(group);
		if (kept.group_id == 0) {
			kept.group_id = 1;
			while (g.groups.containsKey(kept.group_id)) {
				kept.group_id++;
			}
		} else if (!g.groups.containsKey(kept.group_id)) {
			return CLib.RS_NOT_FOUND;
		}
		kept.dev_cnt = (byte) kept.dev_sn.length;
		kept.query_dev = true;
		g.groups.put(kept.group_id, kept);
		return CLib.RS_OK;
	}

	static int delGroup(long gwSn, byte id) {
		return gw(gwSn).groups.remove(id) == null ? CLib.RS_NOT_FOUND : CLib.RS_OK;
	}

	static int hasGroup(long gwSn, byte id) {
		return gw(gwSn).groups.containsKey(id) ? CLib.RS_OK : CLib.RS_NOT_FOUND;
	}

	public static Sub sub(int handle) {
		for (Gw g : gateways.values()) {
			for (Sub s : g.subs) {
				if (s.handle == handle) {
					return s;
				}
			}
		}
		return null;
	}

	public static List<Sub> subs(long gwSn) {
		return gw(gwSn).subs;
	}

	/** Fills a gateway's DevInfo (radio info, one Slave per joined sub-device); false for other devices. */
	static boolean fill(DevInfo dev) {
		if (!isGateway(dev.sub_type)) {
			return false;
		}
		Gw g = gw(dev.sn);
		RFDevGwInfo info = new RFDevGwInfo();
		info.channel = g.channel;
		info.commpat = g.commpat;
		info.groupInfos = new RFDevGroupInfo[g.groups.size()];
		int n = 0;
		for (RFDevGroupInfo gr : g.groups.values()) {
			info.groupInfos[n++] = copy(gr);
		}
		info.rmtCtrlInfos = copy(g.remotes.toArray(new RFRmtCtrlInfo[0]));
		info.upgrade_status = new byte[0];
		info.upgrade_url = new String[0];
		dev.com_udp_info = new CommUdpInfo();
		dev.com_udp_info.sub_type = dev.sub_type;
		dev.com_udp_info.ext_type = dev.ext_type;
		dev.com_udp_info.device_info = info;
		if (dev.ext_type == EXT_RFGW_WIFI) {
			dev.com_udp_info.is_support_ap_config = true;
			dev.com_udp_info.ap_config = copy(ap(g));
			dev.com_udp_info.is_support_wan_config = true;
			dev.com_udp_info.wan_config = copy(wan(g));
			dev.com_udp_info.is_support_dhcp_server = true;
			dev.com_udp_info.dhcp_Config = copy(dhcp(g));
			dev.com_udp_info.support_lanusers_manage = true;
			dev.com_udp_info.lum_info = new LanUserManage();
			dev.com_udp_info.lum_info.enable = g.lanGuard;
		}
		dev.has_rf = true;
		Obj[] objs = new Obj[g.subs.size()];
		for (int i = 0; i < objs.length; i++) {
			objs[i] = slave(dev, g.subs.get(i));
		}
		dev.objs = objs;
		dev.num_objs = objs.length;
		dev.idx_slave = 0;
		dev.num_slave = objs.length;
		return true;
	}

	/** A bound, online object of a master device, as the master reports its sub-devices (a lock's, a camera's too). */
	static Slave slave(DevInfo master, int handle, long sn, String name, int devType, int extType) {
		Slave sl = new Slave();
		sl.type = Obj.OT_SLAVE;
		sl.handle = handle;
		sl.sn = sn;
		sl.name = name;
		sl.dev_info = master;
		sl.masterDevHandle = master.handle;
		sl.status = Obj.BMS_BIND_ONLINE;
		sl.status_valid = true;
		sl.online = 1;
		sl.dev_type = devType;
		sl.ext_type = extType;
		return sl;
	}

	private static Slave slave(DevInfo gw, Sub s) {
		Slave sl = slave(gw, s.handle, s.sn, s.name, SUB_RFGW, s.extType);
		sl.status = s.status;
		// like its gateway, a sub-device takes part in linkage rules
		sl.has_recv_flag_pkt = sl.is_support_la = true;
		sl.rfdev = new RFDevStatu();
		sl.rfdev.dev_type = RFDevStatu.exttype_To_D_T(s.extType);
		sl.rfdev.dev_priv_data = copy(s.state);
		sl.rfdev.chi = history(s.history, s.queryFrom, s.history.size());
		sl.comm_timer = timerInfo(s.timers);
		return sl;
	}
}
