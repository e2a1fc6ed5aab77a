// Stand-in for clib_jni, the native device-and-cloud SDK behind CLib: a small simulated home kept in memory.
package com.galmevo.stubs;

import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirPlugHistoryItem;
import com.ixnezo.clib.AirplugPeriodTimer;
import com.ixnezo.clib.AirplugTimer;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibInfo;
import com.ixnezo.clib.CLibLimit;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.ClibLnkgShareDesc;
import com.ixnezo.clib.CommDevHistoryInfo;
import com.ixnezo.clib.CommApConfig;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarm;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDevHistoryItem;
import com.ixnezo.clib.CommElecInfo;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.EPlug;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.EPlugTimer;
import com.ixnezo.clib.ElecStatInfo;
import com.ixnezo.clib.ElectItemInfo;
import com.ixnezo.clib.EplugPeriodTimer;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.OperResult;
import com.ixnezo.clib.PeakTime;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.SdkInitParam;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.VideoParam;
import com.ixnezo.clib.ZhMotorInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSystem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The home: accounts (phone accounts and linkage accounts are one kind, each with one home),
 * the devices that exist in the house, and the logins (sessions) the app holds. A login is either
 * an account's or a device's own (user name = its serial, user handle = its device handle).
 * Commands change that state; events go back through CLib.Callback as the library's would, and
 * the UserInfo objects the app handed to a login are kept filled, as the library keeps them.
 * Natives without an implementation here keep Robolectric's default (0, false or null).
 */
@Implements(CLib.class)
public class ShadowCLib {
	/** Password a device has when it leaves the factory. */
	public static final String FACTORY_PASSWORD = "123456";
	/** sub_type/ext_type of the air conditioner plug and the smart socket the home knows. */
	public static final int SUB_AIRPLUG = 16;
	public static final int EXT_AIRPLUG = 1;
	public static final int SUB_EPLUG = 21;
	public static final int EXT_EPLUG = 1;
	private static final int LIB_SVN = 2180;
	private static final int MAX_NAME_LEN = 32;
	private static final int MAX_PASSWD_LEN = 16;
	private static final int HISTORY_MAX = 128;

	static class Account {
		String name;
		String password;
		int uid;
		int homeId;
		int homeHandle;
		long created;
		final List<Long> devs = new ArrayList<Long>();
	}

	static class Device {
		long sn;
		String password = FACTORY_PASSWORD;
		int subType = SUB_AIRPLUG;
		int extType = EXT_AIRPLUG;
		int handle;
		String nickname;
		boolean onLan;
		long configuredAt;
		boolean onoff;
		byte mode = 1;
		byte temp = 26;
		byte wind;
		int ambient = 30;
		final List<DevTimer> timers = new ArrayList<DevTimer>();
		final List<PeriodTimer> periodTimers = new ArrayList<PeriodTimer>();
		int nextTimerId = 1;
		long lastTick;
		long created;
		double totalWh;
		double periodWh;
		long periodStart;
		double lastOnWh;
		long lastOnAt;
		final double[] monthWh = new double[12];
		final List<AirPlugHistoryItem> history = new ArrayList<AirPlugHistoryItem>();
		int historyIndex;

		boolean isEplug() {
			return subType == SUB_EPLUG || subType == 22;
		}

		/** Watts drawn now: the socket's load, or the air conditioner by mode (fan only draws little). */
		int power() {
			if (!onoff) {
				return 0;
			}
			if (isEplug()) {
				return 100;
			}
			return mode == 3 ? 60 : 900;
		}
	}

	static class Session {
		int handle;
		String username;
		String password;
		Account account;
		Device device;
		boolean loggedIn;
		int lastErr;
		/** The UserInfo object the app passed in, kept filled like the library keeps it. */
		UserInfo bound;
	}

	private static final Object lock = new Object();
	private static final Random random = new Random();
	private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private static final Map<Long, Device> devices = new LinkedHashMap<Long, Device>();
	private static final Map<Integer, Session> sessions = new LinkedHashMap<Integer, Session>();
	/** Verification codes sent by SMS: phone -> {code, "register" or "reset"}. */
	private static final Map<String, String[]> vcodes = new HashMap<String, String[]>();
	private static boolean initialized;
	private static boolean probing;
	private static boolean configuring;
	private static int nextHandle = 0x1000;
	private static int nextUid = 1;
	private static long nextSn = 800000000001L;
	private static String lkUser;

	@Resetter
	public static void reset() {
		synchronized (lock) {
			accounts.clear();
			devices.clear();
			sessions.clear();
			vcodes.clear();
			initialized = false;
			probing = false;
			configuring = false;
			lkUser = null;
			RfGateway.reset();
			Thermostat.reset();
			WifiLamp.reset();
		}
	}

	/* ---------- for tests: what the home holds ---------- */

	/** The code the last SMS to this phone carried, or null. */
	public static String getSentVcode(String phone) {
		synchronized (lock) {
			String[] v = vcodes.get(phone);
			return v == null ? null : v[0];
		}
	}

	public static boolean hasAccount(String name) {
		synchronized (lock) {
			return accounts.containsKey(name);
		}
	}

	/** An account made on another phone, with its own home. */
	public static void addAccount(String name, String password) {
		synchronized (lock) {
			newAccount(name, password);
		}
	}

	/** A new device of this kind in the account's home; returns its serial. */
	public static long addDevice(String account, int subType, int extType) {
		synchronized (lock) {
			Device d = device(nextSn++);
			d.subType = subType;
			d.extType = extType;
			accounts.get(account).devs.add(d.sn);
			return d.sn;
		}
	}

	/* ---------- SDK ---------- */

	@Implementation
	protected static int ClInitV2(SdkInitParam init_param) {
		synchronized (lock) {
			initialized = init_param != null;
			return initialized ? CLib.RS_OK : CLib.RS_INVALID_PARAM;
		}
	}

	@Implementation
	protected static CLibInfo ClGetInfo() {
		synchronized (lock) {
			if (!initialized) {
				return null;
			}
			CLibInfo info = new CLibInfo();
			info.svn = LIB_SVN;
			info.limit = new CLibLimit();
			info.limit.max_user_name_len = MAX_NAME_LEN;
			info.limit.max_user_passwd_len = MAX_PASSWD_LEN;
			info.limit.max_008_timer_name_len = MAX_NAME_LEN;
			info.limit.video_param = new VideoParam[0];
			return info;
		}
	}

	@Implementation
	protected static int ClStartProbeDevices() {
		boolean any;
		synchronized (lock) {
			if (!initialized) {
				return CLib.RS_NOT_INIT;
			}
			probing = true;
			any = !lanDevices().isEmpty();
		}
		if (any) {
			post(CLib.LDPE_DEVICE_CHANGED, 0, 0);
		}
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClStopProbeDevices() {
		synchronized (lock) {
			probing = false;
			return CLib.RS_OK;
		}
	}

	@Implementation
	protected static LanDevInfo[] ClGetProbeList() {
		synchronized (lock) {
			List<Device> lan = probing ? lanDevices() : new ArrayList<Device>();
			LanDevInfo[] list = new LanDevInfo[lan.size()];
			long now = now();
			for (int i = 0; i < list.length; i++) {
				Device d = lan.get(i);
				LanDevInfo l = new LanDevInfo();
				l.dev_sn = d.sn;
				l.dev_type = d.subType;
				l.ext_type = d.extType;
				l.dev_run_mode = LanDevInfo.DR_MODE_INDPD;
				l.last_alive_time = 0;
				l.sm_success_time = (int) ((now - d.configuredAt) / 1000);
				list[i] = l;
			}
			return list;
		}
	}

	/* ---------- smart config: a device in pairing mode takes the Wi-Fi and joins the LAN ---------- */

	private static int startConfig(String ssid, String password) {
		boolean scanned;
		synchronized (lock) {
			if (!initialized) {
				return CLib.RS_NOT_INIT;
			}
			if (ssid == null || ssid.isEmpty()) {
				return CLib.RS_INVALID_PARAM;
			}
			if (configuring) {
				return CLib.RS_OK;
			}
			configuring = true;
			Device d = device(nextSn++);
			d.onLan = true;
			d.configuredAt = now();
			scanned = probing;
		}
		post(CLib.LDPE_PHONE_CONFIG_DEV_OK, 0, 0);
		if (scanned) {
			post(CLib.LDPE_DEVICE_CHANGED, 0, 0);
		}
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClStartSmartConfig(String ssid, String password) {
		return startConfig(ssid, password);
	}

	@Implementation
	protected static int ClStartSmartMboardcastConfig(String ssid, String password) {
		return startConfig(ssid, password);
	}

	@Implementation
	protected static int ClAdvanceSmartConfig(String ssid, String password, byte ip) {
		return startConfig(ssid, password);
	}

	@Implementation
	protected static int ClSmartMbroadcastConfigStartHotspot(String ssid_serial, String user_passwd) {
		return startConfig(ssid_serial, user_passwd);
	}

	@Implementation
	protected static int ClStartSmartSocketConfig(String bssid, String password) {
		return startConfig(bssid, password);
	}

	@Implementation
	protected static int ClStopSmartConfig() {
		synchronized (lock) {
			configuring = false;
			return CLib.RS_OK;
		}
	}

	/* ---------- phone accounts: register and reset by SMS code ---------- */

	/** Sends a code to a new phone (UE_PHONE_USER_REGISTER_OK); a known one gets REGISTER_EXISTED. */
	@Implementation
	protected static int ClUserRegister(String phone, int flag) {
		boolean known;
		synchronized (lock) {
			if (phone == null || phone.isEmpty()) {
				return CLib.RS_INVALID_PARAM;
			}
			known = accounts.containsKey(phone);
			if (!known) {
				sendVcode(phone, "register");
			}
		}
		post(known ? CLib.UE_PHONE_USER_REGISTER_EXISTED : CLib.UE_PHONE_USER_REGISTER_OK, 0, 0);
		return CLib.RS_OK;
	}

	/** Sends a code to a known phone (UE_PHONE_USER_RESET_OK); an unknown one gets RESET_FAILED. */
	@Implementation
	protected static int ClUserResetPasswd(String phone, int flag) {
		boolean known;
		synchronized (lock) {
			known = phone != null && accounts.containsKey(phone);
			if (known) {
				sendVcode(phone, "reset");
			}
		}
		post(known ? CLib.UE_PHONE_USER_RESET_OK : CLib.UE_PHONE_USER_RESET_FAILED, 0, 0);
		return CLib.RS_OK;
	}

	/** With the code that was sent, creates the account or sets its new password. */
	@Implementation
	protected static int ClUserSendVcode(String phone, String passwd, String vcode, int flag) {
		boolean good;
		synchronized (lock) {
			String[] sent = vcodes.get(phone);
			if (sent == null) {
				return CLib.RS_ERROR;
			}
			good = vcode != null && sent[0].equals(vcode.trim());
			if (good) {
				vcodes.remove(phone);
				Account a = accounts.get(phone);
				if (a == null) {
					a = newAccount(phone, passwd);
				}
				a.password = passwd;
			}
		}
		post(good ? CLib.UE_PHONE_USER_GOOD_VCODE : CLib.UE_PHONE_USER_BAD_VCODE, 0, 0);
		return CLib.RS_OK;
	}

	/* ---------- logins ---------- */

	@Implementation
	protected static int ClUserLogin(UserInfo user, String username, String password, int flag) {
		if (user == null || username == null || password == null) {
			return CLib.RS_INVALID_PARAM;
		}
		Session s;
		synchronized (lock) {
			if (!initialized) {
				return CLib.RS_NOT_INIT;
			}
			s = openSession(user, username, password);
		}
		return checkLogin(s);
	}

	@Implementation
	protected static int ClUserRelogin(int handle) {
		Session s;
		synchronized (lock) {
			s = sessions.get(handle);
			if (s == null) {
				return CLib.RS_NOT_FOUND;
			}
		}
		return checkLogin(s);
	}

	@Implementation
	protected static int ClSmartConfigLogin(UserInfo user, String bssid, String password, int flag) {
		int ret = ClUserLogin(user, bssid, password, flag);
		if (ret != CLib.RS_OK) {
			return ret;
		}
		Account a;
		synchronized (lock) {
			Session s = sessions.get(user.UserHandle);
			a = lkUser == null ? null : accounts.get(lkUser);
			if (a == null || s == null || s.device == null || !s.loggedIn || a.devs.contains(s.device.sn)) {
				return ret;
			}
			a.devs.add(s.device.sn);
		}
		post(CLib.LA_HOME_ADDDEV_CHANGED, a.homeHandle, 0);
		post(CLib.LA_HOME_CHANGED, a.homeHandle, 0);
		return ret;
	}

	/** Changes the password a login (or an account's device) uses and logs in again with it. */
	@Implementation
	protected static int ClUserModifyLogin(int handle, String password, int flag) {
		Session s;
		synchronized (lock) {
			s = sessionOf(handle);
			if (s == null) {
				return CLib.RS_NOT_FOUND;
			}
			s.password = password;
		}
		return checkLogin(s);
	}

	@Implementation
	protected static int ClUserLogout(int handle) {
		synchronized (lock) {
			Session s = sessions.remove(handle);
			if (s != null) {
				if (s.bound != null) {
					s.bound.is_login = false;
				}
				return CLib.RS_OK;
			}
		}
		// A device handle of an account's device: the add is undone.
		return ClUserDelDev(handle);
	}

	@Implementation
	protected static UserInfo ClUserGetInfo(int handle) {
		synchronized (lock) {
			Session s = sessions.get(handle);
			UserInfo u = new UserInfo();
			if (s != null) {
				fill(u, s);
				return u;
			}
			Device d = deviceByHandle(handle);
			if (d == null) {
				return null;
			}
			tick(d);
			u.UserHandle = d.handle;
			u.username = String.valueOf(d.sn);
			u.password = d.password;
			u.is_login = true;
			u.num_dev = 1;
			u.dev = new DevInfo[] { devInfo(d) };
			return u;
		}
	}

	/** Adds a device to a phone account by serial; the result comes as an event. */
	@Implementation
	protected static OperResult ClUserAddDev(int handle, String sn, String password) {
		OperResult r = new OperResult();
		Session s;
		Device d;
		boolean joined;
		List<Session> changed = null;
		synchronized (lock) {
			s = sessions.get(handle);
			if (s == null || s.account == null || !s.loggedIn) {
				r.ret = CLib.RS_NOT_LOGIN;
				return r;
			}
			long value;
			try {
				value = Long.parseLong(sn.trim());
			} catch (Exception e) {
				value = 0;
			}
			if (sn.trim().length() != 12 || value <= 0) {
				r.ret = CLib.RS_INVALID_PARAM;
				return r;
			}
			if (s.account.devs.contains(value)) {
				r.ret = CLib.RS_EXIST;
				r.int_out = devices.get(value).handle;
				return r;
			}
			d = device(value);
			r.ret = CLib.RS_OK;
			r.int_out = d.handle;
			joined = password != null && password.equals(d.password);
			if (joined) {
				s.account.devs.add(d.sn);
				changed = refreshAccount(s.account);
			}
		}
		if (!joined) {
			post(CLib.UE_LOGIN_ERROR, d.handle, CLib.ULGE_BAD_PASSWORD);
			return r;
		}
		post(CLib.UE_PHONE_USER_ADD_DEV_FINISH, d.handle, 0);
		for (Session v : changed) {
			post(CLib.UE_INFO_MODIFY, v.handle, 0);
		}
		return r;
	}

	/** Removes a device from the account that holds it. */
	@Implementation
	protected static int ClUserDelDev(int handle) {
		List<Session> changed = new ArrayList<Session>();
		synchronized (lock) {
			Device d = deviceByHandle(handle);
			if (d == null) {
				return CLib.RS_NOT_FOUND;
			}
			for (Account a : accounts.values()) {
				if (a.devs.remove(d.sn)) {
					changed.addAll(refreshAccount(a));
				}
			}
		}
		for (Session s : changed) {
			post(CLib.UE_PHONE_USER_DEL_DEV_FINISH, s.handle, 0);
			post(CLib.UE_INFO_MODIFY, s.handle, 0);
		}
		return CLib.RS_OK;
	}

	/* ---------- linkage accounts and their home ---------- */

	@Implementation
	protected static int ClLkUserCreate(String name, String pwd) {
		boolean created;
		synchronized (lock) {
			if (name == null || name.isEmpty() || pwd == null || pwd.isEmpty()) {
				return CLib.RS_INVALID_PARAM;
			}
			created = !accounts.containsKey(name);
			if (created) {
				newAccount(name, pwd);
			}
		}
		if (created) {
			post(CLib.LA_PHONE_CREATE_SUCCESS, 0, 0);
		} else {
			post(CLib.LA_PHONE_CREATE_FAILED, 0, LinkageManager.LA_PHONE_CREATE_FAILED_EXIST);
		}
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClLkUserLogin(String name, String pwd) {
		Account a;
		int err;
		synchronized (lock) {
			if (name == null || name.isEmpty()) {
				return CLib.RS_INVALID_PARAM;
			}
			a = accounts.get(name);
			if (a == null) {
				err = LinkageManager.LA_PHONE_NOT_EXIST;
			} else if (pwd == null || !pwd.equals(a.password)) {
				err = LinkageManager.LA_PHONE_LOGIN_PASSWD_ERR;
			} else {
				err = 0;
				lkUser = name;
			}
		}
		if (err == LinkageManager.LA_PHONE_LOGIN_PASSWD_ERR) {
			post(CLib.LA_PHONE_PASSWD_ERR, 0, err);
		}
		if (err != 0) {
			post(CLib.LA_PHONE_LOGIN_FAILED, 0, err);
			return CLib.RS_OK;
		}
		post(CLib.LA_PHONE_LOGIN_SUCCESS, 0, 0);
		post(CLib.LA_USER_CHANGED, 0, 0);
		post(CLib.LA_HOME_CHANGED, a.homeHandle, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClLkUserLogout(String name) {
		synchronized (lock) {
			if (lkUser == null || !lkUser.equals(name)) {
				return CLib.RS_NOT_LOGIN;
			}
			lkUser = null;
		}
		post(CLib.LA_PHONE_LOGOUT_SUCCESS, 0, 0);
		post(CLib.LA_USER_CHANGED, 0, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static boolean ClLkIsSameUserPwd(String name, String pwd) {
		synchronized (lock) {
			Account a = name == null ? null : accounts.get(name);
			return a != null && a.password.equals(pwd);
		}
	}

	@Implementation
	protected static int ClLkUserGetName(CLibLinkageInfo info) {
		synchronized (lock) {
			if (info == null) {
				return CLib.RS_INVALID_PARAM;
			}
			info.user_name = lkUser;
			return CLib.RS_OK;
		}
	}

	@Implementation
	protected static CLibLinkageInfo ClLkInfoGet() {
		synchronized (lock) {
			Account a = lkUser == null ? null : accounts.get(lkUser);
			if (a == null) {
				return null;
			}
			CLibLinkageInfo info = new CLibLinkageInfo();
			info.user_name = a.name;
			info.user_id = new int[] { a.uid };
			info.communities = new CLibLinkageCommunity[] { home(a) };
			return info;
		}
	}

	/** Only the logged-in account's own home (by its id) can be made the active one. */
	@Implementation
	protected static int ClLkCommunitySetActive(int hd) {
		synchronized (lock) {
			Account a = lkUser == null ? null : accounts.get(lkUser);
			return a != null && a.homeId == hd ? CLib.RS_OK : CLib.RS_NOT_FOUND;
		}
	}

	@Implementation
	protected static CLibLinkageCommunity ClLkCommunityUpdate(int hd) {
		synchronized (lock) {
			for (Account a : accounts.values()) {
				if (a.homeHandle == hd && a.name.equals(lkUser)) {
					return home(a);
				}
			}
			return null;
		}
	}

	/** Adds devices whose own login succeeded to the home. */
	@Implementation
	protected static int ClLkCommunityAddDev(int hd, int home_id, long[] sn_list) {
		Account a;
		boolean added = false;
		synchronized (lock) {
			a = lkUser == null ? null : accounts.get(lkUser);
			if (a == null || a.homeId != home_id || sn_list == null) {
				return CLib.RS_NOT_FOUND;
			}
			for (long sn : sn_list) {
				Session s = deviceSession(sn);
				if (s != null && s.loggedIn && !a.devs.contains(sn)) {
					a.devs.add(sn);
					added = true;
				}
			}
		}
		if (added) {
			post(CLib.LA_HOME_ADDDEV_CHANGED, a.homeHandle, 0);
			post(CLib.LA_HOME_CHANGED, a.homeHandle, 0);
		} else {
			post(CLib.LA_HOME_ADDDEV_FAILED, a.homeHandle, 0);
		}
		return CLib.RS_OK;
	}

	/* ---------- devices: on/off, temperature, mode, wind ---------- */

	@Implementation
	protected static int ClSaAirCtrlPower(int hd, boolean onoff) {
		return command(hd, CLib.SAE_AIR_CTRL_OK, 1, onoff ? 1 : 0);
	}

	@Implementation
	protected static int ClSaAirCtrlTemp(int hd, byte temp) {
		if (temp < 16 || temp > 30) {
			return CLib.RS_INVALID_PARAM;
		}
		return command(hd, CLib.SAE_AIR_CTRL_OK, 2, temp);
	}

	@Implementation
	protected static int ClSaAirCtrlMode(int hd, byte mode) {
		if (mode < 0 || mode > 4) {
			return CLib.RS_INVALID_PARAM;
		}
		return command(hd, CLib.SAE_AIR_CTRL_OK, 3, mode);
	}

	@Implementation
	protected static int ClSaAirCtrlWind(int hd, byte wind) {
		if (wind < 0 || wind > 3) {
			return CLib.RS_INVALID_PARAM;
		}
		return command(hd, CLib.SAE_AIR_CTRL_OK, 4, wind);
	}

	@Implementation
	protected static int ClEbCtrlWork(int hd, boolean electric_onoff) {
		return command(hd, EPlug.EBE_SET_WORK_OK, 1, electric_onoff ? 1 : 0);
	}

	/** Renames a device (by its handle); everyone who sees it gets the new name. */
	@Implementation
	protected static int ClUserModifyNickname(int handle, String nickname) {
		Device d;
		synchronized (lock) {
			d = deviceByHandle(handle);
			if (d == null || !canControl(d)) {
				return d == null ? CLib.RS_NOT_FOUND : CLib.RS_NOT_LOGIN;
			}
			if (nickname == null || nickname.isEmpty() || nickname.length() > MAX_NAME_LEN) {
				post(CLib.UE_MODIFY_NICKNAME_FAIL, handle, CLib.ERR_NICKNAME_INVALID);
				return CLib.RS_OK;
			}
			d.nickname = nickname;
		}
		changed(d, CLib.UE_MODIFY_NICKNAME_OK);
		return CLib.RS_OK;
	}

	/* ---------- timers ---------- */

	@Implementation
	protected static int ClSaAirModifyTimer(int hd, AirplugTimer timer) {
		AirplugTimer t = new AirplugTimer();
		copyTimer(timer, t);
		return putTimer(hd, t, false, CLib.SAE_MODIFY_TIMER_OK);
	}

	@Implementation
	protected static int ClSaAirModifyPeriodTimer(int hd, AirplugPeriodTimer timer) {
		AirplugPeriodTimer t = new AirplugPeriodTimer(timer);
		return putTimer(hd, t, true, CLib.SAE_MODIFY_PERIOD_OK);
	}

	@Implementation
	protected static int ClEbTimerSet(int hd, EPlugTimer timer) {
		EPlugTimer t = new EPlugTimer();
		copyTimer(timer, t);
		return putTimer(hd, t, false, EPlug.EBE_SET_TIMER_OK);
	}

	@Implementation
	protected static int ClEbPeriodTimerSet(int hd, PeriodTimer timer) {
		EplugPeriodTimer t = new EplugPeriodTimer();
		t.copyData(timer);
		return putTimer(hd, t, true, EPlug.EBE_SET_TIMER_OK);
	}

	@Implementation
	protected static int ClSaAirDeleteTimer(int hd, byte timer_pos) {
		return delTimer(hd, timer_pos, false, CLib.SAE_DEL_TIMER_OK, CLib.SAE_DEL_TIMER_FAILED);
	}

	@Implementation
	protected static int ClSaAirDelPeriodTimer(int hd, byte timer_pos) {
		return delTimer(hd, timer_pos, true, CLib.SAE_DEL_TIMER_OK, CLib.SAE_DEL_TIMER_FAILED);
	}

	@Implementation
	protected static int ClEbTimerDel(int hd, int timer_id) {
		return delTimer(hd, timer_id, false, EPlug.EBE_SET_TIMER_OK, EPlug.EBE_SET_TIMER_FAULT);
	}

	@Implementation
	protected static int ClEbPeriodTimerDel(int hd, int timer_id) {
		return delTimer(hd, timer_id, true, EPlug.EBE_SET_TIMER_OK, EPlug.EBE_SET_TIMER_FAULT);
	}

	@Implementation
	protected static int ClRefreshAirPlugTimer(int hd) {
		return refreshDevice(hd);
	}

	@Implementation
	protected static int ClRefreshElecInfo(int hd) {
		return refreshDevice(hd);
	}

	/* ---------- accounts, app settings and update (issue 10) ---------- */

	// (natives of this part go just above this line)

	/* ---------- home list, labels and groups (J5) ---------- */

	// (natives of this part go just above this line)

	/* ---------- families and linkage rules (J13, J14) ---------- */

	// (natives of this part go just above this line)

	/* ---------- adding devices (J6) ---------- */

	// (natives of this part go just above this line)

	/* ---------- plug control, AC remote and timers (J7, J8) ---------- */

	// (natives of this part go just above this line)

	/* ---------- plug electricity, history, settings and EPlug (J9-J11, J25) ---------- */

	// (natives of this part go just above this line)

	/* ---------- RF gateway and its sub-devices, thermostat and VRV (issue 14) ---------- */

	/** The gateway answers with its state and its sub-devices' upgrade state. */
	@Implementation
	protected static int ClRFGWUpQuery(int handle) {
		return refreshDevice(handle);
	}

	/** Binds a sub-device that announced itself to the gateway (status unbound) to it. */
	@Implementation
	protected static int ClRFGWJionAction(int handle, long id) {
		int rs;
		synchronized (lock) {
			rs = RfGateway.join(id);
		}
		return rfChanged(handle, rs);
	}

	/** A light (or a group of lights' handles) takes the state the page sent. */
	@Implementation
	protected static int ClRFLightState(int handle, RFLightState data) {
		int rs;
		synchronized (lock) {
			rs = RfGateway.setState(handle, data);
		}
		return rfChanged(handle, rs);
	}

	/** Sub-devices answer a query with their state. */
	@Implementation
	protected static int ClRFGWDevWorkQuery(int handle, int[] pos_list) {
		return rfChanged(handle, CLib.RS_OK);
	}

	/** A curtain motor: 0 opens it all the way, 1 closes it, 3 stops it where it is. */
	@Implementation
	protected static int ClZhMotorSetState(int hd, byte status) {
		if (status != 0 && status != 1 && status != 3) {
			return CLib.RS_INVALID_PARAM;
		}
		return rfChange(hd, ZhMotorInfo.class, m -> {
			m.status = status;
			if (status != 3) {
				m.percent = (byte) (status == 0 ? 100 : 0);
			}
		});
	}

	@Implementation
	protected static int ClZhMotorSetLocation(int hd, byte location) {
		if (location < 0 || location > 100) {
			return CLib.RS_INVALID_PARAM;
		}
		return rfChange(hd, ZhMotorInfo.class, m -> m.percent = location);
	}

	/**
	 * Common control of a sub-device: type 0 sets a wall switch's keys, 1 arms (value 1) or
	 * disarms a body detector, 2 a door magnet; 3 makes a detector push its alarm once (1) or
	 * until it is cleared (0).
	 */
	@Implementation
	protected static int ClRFDevComCtrl(int handle, byte is_on, byte mode, byte type, byte value) {
		if (type == 0) {
			return rfChange(handle, RFSwitchStat.class, w -> w.on_off_stat = value & ((1 << w.group_num) - 1));
		}
		if (type == 1) {
			return rfChange(handle, HmBodyInfo.class, b -> b.is_guard = value != 0);
		}
		if (type == 2) {
			return rfChange(handle, RFDoorMagnetInfo.class, m -> m.stat.is_guard = value != 0);
		}
		if (type == 3) {
			return rfChange(handle, CommDetector.class, d -> d.stat.is_alarm_once = value == 1);
		}
		return CLib.RS_NOT_SUPPORT;
	}

	/** Names key knum (from 1) of a wall switch. */
	@Implementation
	protected static int ClRfMlRename(int handle, byte knum, String key_name) {
		if (key_name == null || key_name.isEmpty() || key_name.length() > MAX_NAME_LEN) {
			return CLib.RS_INVALID_PARAM;
		}
		return rfChange(handle, RFSwitchStat.class, w -> {
			if (knum >= 1 && knum <= w.group_num) {
				w.keys[knum - 1].name = key_name;
				w.keys[knum - 1].valid = 1;
			}
		});
	}

	/** The sensor answers with the history it keeps. */
	@Implementation
	protected static int ClRFDevQueryHistory(int handle, int req_count) {
		return rfChange(handle, Object.class, m -> { });
	}

	/**
	 * For tests: the door magnet sees its door open or close (info_type 0) or a knock (1). It
	 * keeps it in its history; an armed magnet raises an alarm as the library's alarm event.
	 */
	public static void rfDoorEvent(RfGateway.Sub magnet, int infoType, boolean on) {
		boolean alarm;
		synchronized (lock) {
			RFDoorMagnetInfo m = (RFDoorMagnetInfo) magnet.state;
			int now = RfGateway.stamp();
			if (infoType == RFDoorHistoryInfo.HISORY_TYPE_ONOFF) {
				m.stat.is_door_open = on;
			}
			RFDoorHistoryInfo h = new RFDoorHistoryInfo();
			h.is_valid = true;
			h.info_type = (byte) infoType;
			h.value = on;
			h.time_stamp = now;
			List<RFDoorHistoryInfo> his = new ArrayList<RFDoorHistoryInfo>(java.util.Arrays.asList(m.his));
			his.add(h);
			m.his = his.toArray(new RFDoorHistoryInfo[0]);
			alarm = m.stat.is_guard && on;
			if (alarm) {
				m.alarm_info = new RFDoorAlarmInfo();
				m.alarm_info.info_type = infoType;
				m.alarm_info.value = 1;
				m.alarm_info.time_stamp = now;
			}
		}
		rfChanged(magnet.handle, CLib.RS_OK);
		if (alarm) {
			post(CLib.SAE_RF_DEV_ALARM_INFO, magnet.handle, 0);
		}
	}

	/** Names key to_set_num (from 1) of a scene controller. */
	@Implementation
	protected static int ClHmScenePanelSetKey(int handle, byte to_set_num, String new_name) {
		if (new_name == null || new_name.isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		return rfChange(handle, ScenePanel.class, p -> {
			if (to_set_num >= 1 && to_set_num <= p.keys.length) {
				p.keys[to_set_num - 1].name = new_name;
				p.keys[to_set_num - 1].valid = true;
			}
		});
	}

	/** Names key set_type (from 1) of a scene remote. */
	@Implementation
	protected static int ClCpScenePanelSetKey(int handle, byte set_type, String cmd_info) {
		if (cmd_info == null || cmd_info.isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		return rfChange(handle, CpScenePanel.class, p -> {
			if (set_type >= 1 && set_type <= p.key_num) {
				p.key_conf[set_type - 1].name = cmd_info;
			}
		});
	}

	/** Sets how a curtain motor opens (action 0 sideways, 1 up and down) and which pane it drives (0 curtain, 1 screen). */
	@Implementation
	protected static int ClZhMotorTypeSet(int hd, byte action, byte position) {
		if (action < 0 || action > 1 || position < 0 || position > 1) {
			return CLib.RS_INVALID_PARAM;
		}
		return rfChange(hd, ZhMotorInfo.class, m -> {
			m.type = action;
			m.index = position;
		});
	}

	/** Pairs a curtain motor with another under one magic number, as pane bind_status (0 curtain, 1 screen) opening as addr. */
	@Implementation
	protected static int ClZhMotorBind(int hd, int sn, byte bind_status, byte addr) {
		if (sn <= 0 || bind_status < 0 || bind_status > 1) {
			return CLib.RS_INVALID_PARAM;
		}
		return rfChange(hd, ZhMotorInfo.class, m -> {
			m.magic = sn;
			m.index = bind_status;
			m.type = addr;
		});
	}

	/** Applies a command to a sub-device's state and reports the change. */
	private static <T> int rfChange(int handle, Class<T> kind, java.util.function.Consumer<T> command) {
		int rs;
		synchronized (lock) {
			rs = RfGateway.change(handle, kind, command);
		}
		return rfChanged(handle, rs);
	}

	/** A sub-device's own view: its Slave object as its gateway reports it. */
	@Implementation
	protected static Slave ClGetSlaveInfo(int handle) {
		synchronized (lock) {
			RfGateway.Sub s = RfGateway.sub(handle);
			Device d = s == null ? null : devices.get(s.gwSn);
			return d == null ? null : (Slave) devInfo(d).findObjByHandle(handle);
		}
	}

	/** A thermostat takes a command (see Thermostat.control) and reports its new state. */
	@Implementation
	protected static int ClKxmTherCtrl(int handle, byte action, byte bank) {
		return thermostat(handle, sn -> Thermostat.control(sn, action, bank));
	}

	/** A Wi-Fi colour lamp takes the state the page sent. */
	@Implementation
	protected static int ClLEDECtrState(int handle, LedeLampInfo lamp) {
		return wifiLamp(handle, lamp);
	}

	/** A Wi-Fi dimmable lamp takes the state the page sent. */
	@Implementation
	protected static int ClYinsuLampCtrl(int hd, RFLightState state) {
		return wifiLamp(hd, state);
	}

	private static int wifiLamp(int handle, Object lamp) {
		Device d;
		int rs;
		synchronized (lock) {
			d = deviceByHandle(handle);
			if (d == null || !canControl(d)) {
				return d == null ? CLib.RS_NOT_FOUND : CLib.RS_NOT_LOGIN;
			}
			rs = WifiLamp.set(d.sn, d.subType, lamp);
		}
		if (rs == CLib.RS_OK) {
			changed(d, 0);
		}
		return rs;
	}

	/** A thermostat's smart control (keep the room in a range on given days and hours). */
	@Implementation
	protected static int ClCommSetTempCtrl(int handle, AcTempCtrl temp) {
		return thermostat(handle, sn -> Thermostat.setSmart(sn, temp));
	}

	/** A thermostat's temperature curve (a set point for each hour). */
	@Implementation
	protected static int ClCommSetTempCurv(int handle, AcTempCurve temp) {
		return thermostat(handle, sn -> Thermostat.setCurve(sn, temp));
	}

	private static int thermostat(int handle, java.util.function.ToIntFunction<Long> command) {
		Device d;
		int rs;
		synchronized (lock) {
			d = deviceByHandle(handle);
			if (d == null || !canControl(d)) {
				return d == null ? CLib.RS_NOT_FOUND : CLib.RS_NOT_LOGIN;
			}
			if (d.subType != Thermostat.SUB_THERMOSTAT) {
				return CLib.RS_NOT_SUPPORT;
			}
			rs = command.applyAsInt(d.sn);
		}
		if (rs == CLib.RS_OK) {
			changed(d, 0);
		}
		return rs;
	}

	/** Firmware a gateway and its sub-devices run. */
	private static final String RF_SOFT_VERSION = "1.0.30";

	/** What a gateway or a sub-device tells of itself: serial and firmware. */
	@Implementation
	protected static SlaveStatInfo clLookupSlaveStatInfo(int handle) {
		synchronized (lock) {
			RfGateway.Sub s = RfGateway.sub(handle);
			Device d = deviceByHandle(handle);
			if (s == null && (d == null || !RfGateway.isGateway(d.subType))) {
				return null;
			}
			SlaveStatInfo info = new SlaveStatInfo();
			info.sn = s == null ? d.sn : s.sn;
			info.slaveHandle = handle;
			info.softVersion = RF_SOFT_VERSION;
			info.hardVersion = RF_SOFT_VERSION;
			info.is_stat_valid = true;
			return info;
		}
	}

	@Implementation
	protected static int ClRFGWModeSet(int handle, byte mode, byte param) {
		return rfGateway(handle, g -> RfGateway.setMode(g, mode, param));
	}

	@Implementation
	protected static int ClSetApConfig(int handle, CommApConfig config) {
		return rfGateway(handle, g -> RfGateway.setAp(g, config));
	}

	@Implementation
	protected static int ClRFGWDevDelAll(int handle) {
		return rfGateway(handle, RfGateway::removeAll);
	}

	/** Runs a command on the gateway with this handle (by its serial) and reports the change. */
	private static int rfGateway(int handle, java.util.function.ToIntFunction<Long> command) {
		int rs;
		synchronized (lock) {
			Device d = deviceByHandle(handle);
			if (d == null || !RfGateway.isGateway(d.subType)) {
				return CLib.RS_NOT_FOUND;
			}
			rs = command.applyAsInt(d.sn);
		}
		return rfChanged(handle, rs);
	}

	/**
	 * For tests: a detector (gas, water, smoke, SOS) senses what it watches for, or no longer
	 * does. It keeps it in its history and, sensing it, raises the library's alarm event.
	 */
	public static void rfDetectorAlarm(RfGateway.Sub sensor, boolean alarm) {
		synchronized (lock) {
			CommDetector d = (CommDetector) sensor.state;
			d.stat.is_alarm = alarm;
			d.alarm_info = new CommDetectorAlarm();
			d.alarm_info.value = alarm ? 1 : 0;
			CommDetectorHistory h = new CommDetectorHistory();
			h.is_valid = true;
			h.value = (byte) d.alarm_info.value;
			h.time_stamp = RfGateway.stamp();
			List<CommDetectorHistory> his = new ArrayList<CommDetectorHistory>(java.util.Arrays.asList(d.his));
			his.add(h);
			d.his = his.toArray(new CommDetectorHistory[0]);
		}
		rfChanged(sensor.handle, CLib.RS_OK);
		if (alarm) {
			post(CLib.SAE_RF_DEV_ALARM_INFO, sensor.handle, 0);
		}
	}

	/** Type 1 pauses a detector's alarm for time seconds (0 ends the pause). */
	@Implementation
	protected static int ClRfSetAlarmTime(int handle, byte alarm_type, int time) {
		if (alarm_type != 1 || time < 0) {
			return CLib.RS_INVALID_PARAM;
		}
		return rfChange(handle, CommDetector.class, d -> {
			d.stat.is_pause_alarm = time > 0;
			d.alarm_time = new CommDetectorAlarmTime();
			d.alarm_time.time = new int[] { (int) (now() / 1000) + time, time, 0 };
		});
	}

	/** Clears a detector's alarm (an SOS button's call). */
	@Implementation
	protected static int ClRfSetAlarmClc(int handle) {
		return rfChange(handle, CommDetector.class, d -> d.stat.is_alarm = false);
	}

	/** A sub-device's timer: added (id 0) or changed; one clashing with another is refused by an event. */
	@Implementation
	protected static int ClRfTimerSet(int handle, CommTimer timer, int func_type) {
		int rs;
		synchronized (lock) {
			rs = RfGateway.putTimer(handle, timer);
		}
		if (rs == CLib.RS_EXIST) {
			post(CLib.COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT, handle, 0);
			return CLib.RS_OK;
		}
		return rfChanged(handle, rs);
	}

	@Implementation
	protected static int ClRfTimerDel(int handle, byte commtimer_id, int del_type) {
		int rs;
		synchronized (lock) {
			rs = RfGateway.delTimer(handle, commtimer_id);
		}
		return rfChanged(handle, rs);
	}

	@Implementation
	protected static int ClRfTimerRefresh(int handle) {
		return rfChanged(handle, CLib.RS_OK);
	}

	/** Names a sub-device. */
	@Implementation
	protected static int ClRFChangeSlaveName(int hd, String name) {
		int rs;
		synchronized (lock) {
			rs = RfGateway.rename(hd, name);
		}
		return rfChanged(hd, rs);
	}

	/** Unbinds sub-devices (by handle) from the gateway. */
	@Implementation
	protected static int ClRFGWDevDel(int handle, int[] pos_list) {
		if (pos_list == null || pos_list.length == 0) {
			return CLib.RS_INVALID_PARAM;
		}
		return rfGateway(handle, g -> RfGateway.remove(g, pos_list));
	}

	/** Reports a change of a gateway (by its handle) or of a sub-device's gateway; rs otherwise. */
	private static int rfChanged(int handle, int rs) {
		Device d;
		synchronized (lock) {
			RfGateway.Sub s = RfGateway.sub(handle);
			d = deviceByHandle(handle);
			if (d == null && s != null) {
				d = devices.get(s.gwSn);
			}
		}
		if (d == null) {
			return CLib.RS_NOT_FOUND;
		}
		if (rs == CLib.RS_OK) {
			changed(d, 0);
		}
		return rs;
	}

	// (natives of this part go just above this line)

	/* ---------- smart lock and cameras (issue 15) ---------- */

	// (natives of this part go just above this line)

	/* ---------- push (issue 16) ---------- */

	// (natives of this part go just above this line)

	/* ---------- the state behind the natives ---------- */

	/** The app's clock under Robolectric, so the home's time moves with the app's. */
	private static long now() {
		return ShadowSystem.currentTimeMillis();
	}

	private static void post(int event, int handle, int err) {
		CLib.Callback(event, handle, err);
	}

	private static void sendVcode(String phone, String kind) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		vcodes.put(phone, new String[] { code, kind });
	}

	private static Account newAccount(String name, String password) {
		Account a = new Account();
		a.name = name;
		a.password = password;
		a.uid = nextUid++;
		a.homeId = a.uid;
		a.homeHandle = nextHandle++;
		a.created = now();
		accounts.put(name, a);
		return a;
	}

	private static Device device(long sn) {
		Device d = devices.get(sn);
		if (d == null) {
			d = new Device();
			d.sn = sn;
			d.handle = nextHandle++;
			d.created = now();
			d.lastTick = d.created;
			d.periodStart = d.created;
			d.lastOnAt = d.created;
			devices.put(sn, d);
		}
		return d;
	}

	private static List<Device> lanDevices() {
		List<Device> list = new ArrayList<Device>();
		for (Device d : devices.values()) {
			if (d.onLan) {
				list.add(d);
			}
		}
		return list;
	}

	private static Device deviceByHandle(int handle) {
		for (Device d : devices.values()) {
			if (d.handle == handle) {
				return d;
			}
		}
		return null;
	}

	private static Session deviceSession(long sn) {
		for (Session s : sessions.values()) {
			if (s.device != null && s.device.sn == sn) {
				return s;
			}
		}
		return null;
	}

	/** The login with this handle, or the login of the device with this handle. */
	private static Session sessionOf(int handle) {
		Session s = sessions.get(handle);
		if (s == null) {
			Device d = deviceByHandle(handle);
			if (d != null) {
				s = deviceSession(d.sn);
			}
		}
		return s;
	}

	/**
	 * A login to an account (by its name) or to a device (by its 12-digit serial, whose device
	 * handle becomes the user handle). Any other name gets a login that fails as unregistered.
	 */
	private static Session openSession(UserInfo user, String username, String password) {
		Session s = new Session();
		s.username = username;
		s.password = password;
		s.bound = user;
		Account a = accounts.get(username);
		if (a != null) {
			s.account = a;
			s.handle = user.UserHandle != 0 && sessions.containsKey(user.UserHandle)
					? user.UserHandle : nextHandle++;
		} else if (username.matches("\\d{12}")) {
			s.device = device(Long.parseLong(username));
			s.handle = s.device.handle;
		} else {
			s.handle = nextHandle++;
		}
		user.UserHandle = s.handle;
		user.username = username;
		user.password = password;
		user.is_phone_user = s.device == null;
		sessions.put(s.handle, s);
		return s;
	}

	/** Checks the login's password and reports the result. */
	private static int checkLogin(Session s) {
		int err;
		synchronized (lock) {
			if (s.account == null && s.device == null) {
				Account a = accounts.get(s.username);
				s.account = a;
			}
			if (s.account != null) {
				err = s.account.password.equals(s.password) ? CLib.ULGE_NONE : CLib.ULGE_BAD_PASSWORD;
			} else if (s.device != null) {
				err = s.device.password.equals(s.password) ? CLib.ULGE_NONE : CLib.ULGE_BAD_PASSWORD;
			} else {
				err = CLib.ULGE_BAD_PHONE_NUM;
			}
			s.lastErr = err;
			s.loggedIn = err == CLib.ULGE_NONE;
			refresh(s);
		}
		post(s.loggedIn ? CLib.UE_LOGIN_ONLINE : CLib.UE_LOGIN_ERROR, s.handle, s.lastErr);
		return CLib.RS_OK;
	}

	/** Refills the logins of an account; returns them. */
	private static List<Session> refreshAccount(Account a) {
		List<Session> list = new ArrayList<Session>();
		for (Session s : sessions.values()) {
			if (s.account == a) {
				refresh(s);
				list.add(s);
			}
		}
		return list;
	}

	private static void refresh(Session s) {
		if (s.bound != null) {
			fill(s.bound, s);
		}
	}

	private static void fill(UserInfo u, Session s) {
		u.UserHandle = s.handle;
		u.username = s.username;
		u.password = s.password;
		u.is_login = s.loggedIn;
		u.is_phone_user = s.device == null;
		u.last_err = s.lastErr;
		List<DevInfo> list = new ArrayList<DevInfo>();
		if (s.loggedIn) {
			if (s.device != null) {
				list.add(devInfo(s.device));
			} else if (s.account != null) {
				for (long sn : s.account.devs) {
					list.add(devInfo(devices.get(sn)));
				}
			}
		}
		u.num_dev = list.size();
		u.dev = list.toArray(new DevInfo[list.size()]);
	}

	private static CLibLinkageCommunity home(Account a) {
		CLibLinkageCommunity c = new CLibLinkageCommunity();
		c.handle = a.homeHandle;
		c.home_id = a.homeId;
		c.home_name = a.name;
		c.is_def_home = true;
		c.online = true;
		List<DevInfo> list = new ArrayList<DevInfo>();
		for (long sn : a.devs) {
			list.add(devInfo(devices.get(sn)));
		}
		c.dev = list.toArray(new DevInfo[list.size()]);
		ClibLnkgShareDesc me = new ClibLnkgShareDesc();
		me.user_id = a.uid;
		me.desc = a.name;
		me.role_id = 0;
		me.join_time = (int) (a.created / 1000);
		c.share_desc_array = new ClibLnkgShareDesc[] { me };
		return c;
	}

	/** What the device reports now: its type, state, timers, electricity and history. */
	private static DevInfo devInfo(Device d) {
		tick(d);
		DevInfo dev = new DevInfo();
		dev.handle = d.handle;
		dev.sn = d.sn;
		dev.name = String.valueOf(d.sn);
		dev.nickname = d.nickname;
		dev.password = d.password;
		dev.sub_type = d.subType;
		dev.ext_type = d.extType;
		dev.main_type = d.subType;
		dev.is_online = true;
		dev.is_login = true;
		dev.status_valid = true;
		dev.login_type = DevInfo.LT_NORMAL;
		dev.display_stat = DevInfo.DISPLAY_STAT_REAL_ONLINE;
		dev.num_objs = 0;
		dev.objs = new Obj[0];
		dev.isLanDev = d.onLan;

		ElectItemInfo total = elecItem(d.created, d.totalWh);
		ElectItemInfo period = elecItem(d.periodStart, d.periodWh);
		ElectItemInfo lastOn = elecItem(d.lastOnAt, d.lastOnWh);
		ElecStatInfo stat = new ElecStatInfo();
		stat.month_normal = new int[12];
		for (int i = 0; i < 12; i++) {
			stat.month_normal[i] = (int) d.monthWh[i];
		}
		stat.month_peak = new int[12];
		stat.month_valley = new int[12];
		stat.peak_time = new PeakTime();
		stat.valley_time = new PeakTime();

		if (d.isEplug()) {
			EPlug e = new EPlug();
			e.on_off = d.onoff;
			e.on_off_valid = true;
			e.is_support_period_timer = true;
			e.timers = d.timers.toArray(new EPlugTimer[0]);
			e.period_timers = d.periodTimers.toArray(new EplugPeriodTimer[0]);
			e.timer_count = e.timers.length + e.period_timers.length;
			CommElecInfo ei = new CommElecInfo();
			ei.is_support_elec_info = true;
			ei.current_power = d.power();
			ei.total_elec = total;
			ei.period_elec = period;
			ei.last_on_elec = lastOn;
			ei.elec_stat_info = stat;
			e.elec_info = ei;
			dev.eplug = e;
			return dev;
		}

		if (RfGateway.fill(dev) || Thermostat.fill(dev) || WifiLamp.fill(dev)) {
			return dev;
		}
		AirPlug p = new AirPlug();
		p.handle = d.handle;
		p.onoff = d.onoff;
		p.mode = d.mode;
		p.temp = d.temp;
		p.wind = d.wind;
		p.room_temp = d.onoff && d.mode != 3 ? d.temp : d.ambient;
		p.cur_power = d.power();
		p.is_support_period_timer = true;
		p.is_support_peroid_ext_timer = true;
		p.is_support_elec_stat = true;
		p.timers = d.timers.toArray(new AirplugTimer[0]);
		p.period_timers = d.periodTimers.toArray(new AirplugPeriodTimer[0]);
		p.timer_count = p.timers.length + p.period_timers.length;
		p.total_elec = total;
		p.period_elec = period;
		p.last_on_elec = lastOn;
		p.elec_stat_info = stat;
		dev.airPlug = p;

		CommUdpInfo udp = new CommUdpInfo();
		udp.sub_type = d.subType;
		udp.ext_type = d.extType;
		udp.current_power = d.power();
		udp.total_elec = total;
		udp.period_elec = period;
		udp.last_on_elec = lastOn;
		udp.elec_stat_info = stat;
		CommDevHistoryInfo his = new CommDevHistoryInfo();
		his.items = new CommDevHistoryItem[d.history.size()];
		for (int i = 0; i < his.items.length; i++) {
			his.items[i] = new CommDevHistoryItem();
			his.items[i].u = d.history.get(i);
		}
		his.index = d.historyIndex;
		his.index_current = d.historyIndex;
		his.max_count = HISTORY_MAX;
		udp.dev_history = his;
		dev.com_udp_info = udp;
		return dev;
	}

	private static ElectItemInfo elecItem(long since, double wh) {
		ElectItemInfo e = new ElectItemInfo();
		e.begin_time = (int) (since / 1000);
		e.elec = (int) wh;
		return e;
	}

	/**
	 * Brings the device up to now: adds the energy drawn since the last look and runs the timers
	 * that came due in between. True when a timer switched it.
	 */
	private static boolean tick(Device d) {
		long now = now();
		long from = d.lastTick;
		if (now <= from) {
			return false;
		}
		addEnergy(d, now);
		boolean switched = false;
		for (DevTimer t : d.timers) {
			if (t.enable && due(t.week, t.hour, t.minute, from, now)) {
				switchDevice(d, t.onoff, now, 11);
				switched = true;
				if (t.week == 0) {
					t.enable = false;
				}
			}
		}
		for (PeriodTimer t : d.periodTimers) {
			if (!t.enable) {
				continue;
			}
			if (t.onoff && due(t.week, t.hour, t.minute, from, now)) {
				switchDevice(d, true, now, 11);
				switched = true;
			}
			if (t.duration != PeriodTimer.OFF_TIMER_DISABLE
					&& due(t.week, t.getOffHour(), t.getOffMin(), from, now)) {
				switchDevice(d, false, now, 11);
				switched = true;
			}
		}
		return switched;
	}

	private static void addEnergy(Device d, long now) {
		double wh = d.power() * (now - d.lastTick) / 3600000.0;
		d.totalWh += wh;
		d.periodWh += wh;
		if (d.onoff) {
			d.lastOnWh += wh;
		}
		d.monthWh[Calendar.getInstance().get(Calendar.MONTH)] += wh;
		d.lastTick = now;
	}

	/** Whether hour:minute on one of the week days (bit 0 Sunday; 0 = any day) falls in (from, to]. */
	private static boolean due(int week, int hour, int minute, long from, long to) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(to);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		for (int day = 0; day < 8; day++) {
			long at = c.getTimeInMillis();
			if (at <= from) {
				return false;
			}
			int bit = 1 << (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
			if (at <= to && (week == 0 || (week & bit) != 0)) {
				return true;
			}
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		return false;
	}

	private static void switchDevice(Device d, boolean on, long now, int cause) {
		if (d.onoff == on) {
			return;
		}
		addEnergy(d, now);
		d.onoff = on;
		if (on) {
			d.lastOnAt = now;
			d.lastOnWh = 0;
		}
		addHistory(d, now, cause);
	}

	private static void addHistory(Device d, long now, int cause) {
		AirPlugHistoryItem h = new AirPlugHistoryItem();
		h.index = ++d.historyIndex;
		h.timestamp = (int) (now / 1000);
		h.valid = true;
		h.type = (byte) cause;
		h.onoff = d.onoff;
		h.mode = d.mode;
		h.temp = d.temp;
		d.history.add(h);
		if (d.history.size() > HISTORY_MAX) {
			d.history.remove(0);
		}
	}

	/** The logins that see this device: its own and the accounts that hold it. */
	private static List<Session> viewers(Device d) {
		List<Session> list = new ArrayList<Session>();
		for (Session s : sessions.values()) {
			if (s.loggedIn && (s.device == d || (s.account != null && s.account.devs.contains(d.sn)))) {
				list.add(s);
			}
		}
		return list;
	}

	/** A device answers commands from a login that sees it or from the linkage account whose home holds it. */
	private static boolean canControl(Device d) {
		Account a = lkUser == null ? null : accounts.get(lkUser);
		return !viewers(d).isEmpty() || (a != null && a.devs.contains(d.sn));
	}

	/** Reports a change of the device to everyone who sees it. */
	private static void changed(Device d, int result) {
		List<Session> list;
		int homeHandle = 0;
		synchronized (lock) {
			list = viewers(d);
			for (Session s : list) {
				refresh(s);
			}
			Account a = lkUser == null ? null : accounts.get(lkUser);
			if (a != null && a.devs.contains(d.sn)) {
				homeHandle = a.homeHandle;
			}
		}
		if (result != 0) {
			post(result, d.handle, 0);
		}
		for (Session s : list) {
			if (s.handle != d.handle) {
				post(CLib.UE_INFO_MODIFY, s.handle, 0);
			}
		}
		post(CLib.UE_INFO_MODIFY, d.handle, 0);
		if (homeHandle != 0) {
			post(CLib.LA_HOME_CHANGED, homeHandle, 0);
		}
	}

	/** what: 1 on/off, 2 temperature, 3 mode, 4 wind. */
	private static int command(int hd, int okEvent, int what, int value) {
		Device d;
		synchronized (lock) {
			d = deviceByHandle(hd);
			if (d == null || !canControl(d)) {
				return d == null ? CLib.RS_NOT_FOUND : CLib.RS_NOT_LOGIN;
			}
			if (what != 1 && d.isEplug()) {
				return CLib.RS_NOT_SUPPORT;
			}
			long now = now();
			tick(d);
			switch (what) {
			case 1:
				switchDevice(d, value != 0, now, 18);
				break;
			case 2:
				d.temp = (byte) value;
				addHistory(d, now, 18);
				break;
			case 3:
				addEnergy(d, now);
				d.mode = (byte) value;
				addHistory(d, now, 18);
				break;
			default:
				d.wind = (byte) value;
				break;
			}
		}
		changed(d, okEvent);
		return CLib.RS_OK;
	}

	private static void copyTimer(DevTimer from, DevTimer to) {
		to.id = from.id;
		to.enable = from.enable;
		to.week = from.week;
		to.hour = from.hour;
		to.minute = from.minute;
		to.onoff = from.onoff;
	}

	/** Stores a new timer (id 0 gets the next free id) or replaces the one with its id. */
	private static int putTimer(int hd, DevTimer t, boolean period, int okEvent) {
		Device d;
		synchronized (lock) {
			d = deviceByHandle(hd);
			if (d == null || !canControl(d)) {
				return d == null ? CLib.RS_NOT_FOUND : CLib.RS_NOT_LOGIN;
			}
			if (t.hour < 0 || t.hour > 23 || t.minute < 0 || t.minute > 59) {
				return CLib.RS_INVALID_PARAM;
			}
			tick(d);
			List<? extends DevTimer> list = period ? d.periodTimers : d.timers;
			if (t.id == 0) {
				t.id = d.nextTimerId++;
			} else {
				removeTimer(list, t.id);
			}
			if (period) {
				d.periodTimers.add((PeriodTimer) t);
			} else {
				d.timers.add(t);
			}
		}
		changed(d, okEvent);
		return CLib.RS_OK;
	}

	private static boolean removeTimer(List<? extends DevTimer> list, int id) {
		for (Iterator<? extends DevTimer> it = list.iterator(); it.hasNext();) {
			if (it.next().id == id) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	private static int delTimer(int hd, int id, boolean period, int okEvent, int failEvent) {
		Device d;
		boolean removed;
		synchronized (lock) {
			d = deviceByHandle(hd);
			if (d == null) {
				return CLib.RS_NOT_FOUND;
			}
			removed = removeTimer(period ? d.periodTimers : d.timers, id);
		}
		if (!removed) {
			post(failEvent, hd, CLib.RS_NOT_FOUND);
			return CLib.RS_OK;
		}
		changed(d, okEvent);
		return CLib.RS_OK;
	}

	private static int refreshDevice(int hd) {
		Device d;
		synchronized (lock) {
			d = deviceByHandle(hd);
			if (d == null) {
				return CLib.RS_NOT_FOUND;
			}
			tick(d);
		}
		changed(d, 0);
		return CLib.RS_OK;
	}
}
