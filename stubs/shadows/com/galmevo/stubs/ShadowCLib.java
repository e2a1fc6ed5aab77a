// Stand-in for clib_jni, the native device-and-cloud SDK behind CLib: a small simulated home kept in memory.
package com.galmevo.stubs;

import com.galmevo.linkage.datas.LinkageCommunityExport;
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
import com.ixnezo.clib.HtlNoticeParam;
import com.ixnezo.clib.HtlSetPinParam;
import com.ixnezo.clib.HtlUserManageBindParam;
import com.ixnezo.clib.HtlUserManagePicParam;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.HtlUserMangeNameParam;
import com.ixnezo.clib.EplugPeriodTimer;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.LedeLedOnStat;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.OperResult;
import com.ixnezo.clib.PeakTime;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.RFAutoGuardInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.SdkInitParam;
import com.ixnezo.clib.ShareInfo;
import com.ixnezo.clib.ShareRecord;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.VideoInfo;
import com.ixnezo.clib.VideoParam;
import com.ixnezo.clib.VideoStat;
import com.ixnezo.clib.VtapInfo;
import com.ixnezo.clib.VtapPicture;
import com.ixnezo.clib.ZhMotorInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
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
	public static final int SUB_AIRPLUG = Slave.IJ_808;
	public static final int EXT_AIRPLUG = Slave.ETYPE_IJ_808_HOUSE;
	public static final int SUB_EPLUG = Slave.IJ_101;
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
		byte windDirect;
		int ambient = 30;
		final List<DevTimer> timers = new ArrayList<DevTimer>();
		final List<PeriodTimer> periodTimers = new ArrayList<PeriodTimer>();
		int nextTimerId = 1;
		long lastTick;
		long created;
		/** When it last started (made, or rebooted): its uptime counts from here. */
		long booted;
		double totalWh;
		double periodWh;
		long periodStart;
		double lastOnWh;
		long lastOnAt;
		final double[] monthWh = new double[12];
		final List<AirPlugHistoryItem> history = new ArrayList<AirPlugHistoryItem>();
		int historyIndex;

		boolean isEplug() {
			return subType == SUB_EPLUG || subType == Slave.IJ_102;
		}

		/** Watts drawn now: the socket's load, or the air conditioner by mode (fan only draws little). */
		int power() {
			if (!onoff) {
				return 0;
			}
			if (isEplug()) {
				return PlugMeter.read(sn, 100);
			}
			return PlugMeter.read(sn, mode == 3 ? 60 : 900);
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
	private static long wallAtReset = System.currentTimeMillis();
	private static long clockAtReset = ShadowSystem.currentTimeMillis();

	@Resetter
	public static void reset() {
		synchronized (lock) {
			wallAtReset = System.currentTimeMillis();
			clockAtReset = ShadowSystem.currentTimeMillis();
			accounts.clear();
			devices.clear();
			sessions.clear();
			vcodes.clear();
			initialized = false;
			probing = false;
			configuring = false;
			lkUser = null;
			DevicePush.reset();
			LinkageHome.reset();
			PlugMeter.reset();
			RfGateway.reset();
			HutlonLock.reset();
			HomeLabels.clear();
			Thermostat.reset();
			VideoCamera.reset();
			resetAdding();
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

	/** The length of a text as the library counts it against its limits: its UTF-8 bytes. */
	@Implementation
	protected static int ClGetStringUTFCharsLength(String str) {
		return str == null ? 0 : str.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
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
			Device d = joining(ssid, password);
			if (d == null) {
				return CLib.RS_OK;
			}
			configuring = true;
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
		int home = 0;
		List<Session> changed = null;
		synchronized (lock) {
			s = sessions.get(handle);
			Account a = adder(s);
			if (a == null) {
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
			if (a.devs.contains(value)) {
				r.ret = CLib.RS_EXIST;
				r.int_out = devices.get(value).handle;
				return r;
			}
			d = device(value);
			r.ret = CLib.RS_OK;
			r.int_out = d.handle;
			joined = password != null && password.equals(d.password);
			if (joined) {
				a.devs.add(d.sn);
				changed = refreshAccount(a);
				home = a.name.equals(lkUser) ? a.homeHandle : 0;
			}
		}
		if (!joined) {
			post(CLib.UE_LOGIN_ERROR, d.handle, CLib.ULGE_BAD_PASSWORD);
			return r;
		}
		if (home != 0) {
			post(CLib.LA_HOME_ADDDEV_CHANGED, home, 0);
			post(CLib.LA_HOME_CHANGED, home, 0);
		}
		post(CLib.UE_PHONE_USER_ADD_DEV_FINISH, d.handle, 0);
		post(CLib.UE_INFO_MODIFY, d.handle, 0);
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
		if (changed.isEmpty()) {
			post(CLib.UE_PHONE_USER_DEL_DEV_FINISH, handle, 0);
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
			info.communities = communities(a, info);
			return info;
		}
	}

	/** Only a home (by its id) the logged-in account is a member of can be made the active one. */
	@Implementation
	protected static int ClLkCommunitySetActive(int hd) {
		synchronized (lock) {
			Account a = lkUser == null ? null : accounts.get(lkUser);
			return a != null && LinkageHome.of(a).contains(LinkageHome.byId(hd)) ? CLib.RS_OK : CLib.RS_NOT_FOUND;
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
			return joined(hd) == null ? null : community(joined(hd));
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

	/** The air conditioner's flaps: 0 swing, 1 to 3 held (AirPlug.CL_AC_DIR_*). */
	@Implementation
	protected static int ClSaAirCtrlWindDirect(int hd, byte direction) {
		if (direction < 0 || direction > 3) {
			return CLib.RS_INVALID_PARAM;
		}
		return command(hd, CLib.SAE_AIR_CTRL_OK, 5, direction);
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

	// An air plug and an EPlug alike answer a timer kept with SAE_MODIFY_TIMER_OK and a delete with SAE_DEL_TIMER_OK
	// or _FAILED, the events SmartSocketTimerListActivity waits for (SAE_MODIFY_PERIOD_OK is the electricity page's).
	@Implementation
	protected static int ClSaAirModifyTimer(int hd, AirplugTimer timer) {
		return putTimer(hd, RfGateway.copy(timer), false, CLib.SAE_MODIFY_TIMER_OK);
	}

	@Implementation
	protected static int ClSaAirModifyPeriodTimer(int hd, AirplugPeriodTimer timer) {
		return putTimer(hd, new AirplugPeriodTimer(timer), true, CLib.SAE_MODIFY_TIMER_OK);
	}

	@Implementation
	protected static int ClEbTimerSet(int hd, EPlugTimer timer) {
		return putTimer(hd, RfGateway.copy(timer), false, CLib.SAE_MODIFY_TIMER_OK);
	}

	@Implementation
	protected static int ClEbPeriodTimerSet(int hd, PeriodTimer timer) {
		EplugPeriodTimer t = new EplugPeriodTimer();
		t.copyData(timer);
		return putTimer(hd, t, true, CLib.SAE_MODIFY_TIMER_OK);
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
		return delTimer(hd, timer_id, false, CLib.SAE_DEL_TIMER_OK, CLib.SAE_DEL_TIMER_FAILED);
	}

	@Implementation
	protected static int ClEbPeriodTimerDel(int hd, int timer_id) {
		return delTimer(hd, timer_id, true, CLib.SAE_DEL_TIMER_OK, CLib.SAE_DEL_TIMER_FAILED);
	}

	@Implementation
	protected static int ClRefreshAirPlugTimer(int hd) {
		return refreshDevice(hd);
	}

	@Implementation
	protected static int ClRefreshElecInfo(int hd) {
		return refreshDevice(hd);
	}

	/* ---------- accounts, app settings and update ---------- */

	/** Sets the logged-in linkage account's new password. */
	@Implementation
	protected static int ClLkUserModify(String name, String pwd) {
		boolean done;
		synchronized (lock) {
			Account a = accounts.get(name);
			done = a != null && name.equals(lkUser) && pwd != null && !pwd.isEmpty();
			if (done) {
				a.password = pwd;
			}
		}
		post(done ? CLib.LA_PHONE_PASSWD_MODIFY_SUCCESS : CLib.LA_PHONE_PASSWD_MODIFY_FAILED, 0, 0);
		return CLib.RS_OK;
	}

	/* ---------- home list, labels and groups ---------- */

	/** Takes devices out of the logged-in account's home; the home's list follows. */
	@Implementation
	protected static int ClLkCommunityDelDev(int hd, int home_id, long[] sn_list, byte flag) {
		Account a;
		boolean removed = false;
		synchronized (lock) {
			a = lkUser == null ? null : accounts.get(lkUser);
			if (a == null || a.homeHandle != hd || a.homeId != home_id || sn_list == null) {
				return CLib.RS_NOT_FOUND;
			}
			for (long sn : sn_list) {
				removed |= a.devs.remove(sn);
			}
		}
		post(removed ? CLib.LA_HOME_CHANGED : CLib.LA_HOME_REMOVEDEV_FAILED, a.homeHandle, 0);
		return CLib.RS_OK;
	}

	/** The logged-in account whose home has this id, or null. */
	private static Account homeOf(int homeId) {
		Account a = lkUser == null ? null : accounts.get(lkUser);
		return a != null && a.homeId == homeId ? a : null;
	}

	@Implementation
	protected static int ClLaLabelSet(int hd, short label_id, String name, long[] sn_list) {
		Account a;
		boolean ok;
		synchronized (lock) {
			a = homeOf(hd);
			if (a == null) {
				return CLib.RS_NOT_LOGIN;
			}
			ok = HomeLabels.set(a.homeId, label_id, name, sn_list);
		}
		post(ok ? CLib.LA_LABEL_ADD_SUCCESS : CLib.LA_LABEL_ADD_FAILED, a.homeHandle, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClLaLabelDel(int hd, short label_id) {
		Account a;
		boolean ok;
		synchronized (lock) {
			a = homeOf(hd);
			if (a == null) {
				return CLib.RS_NOT_LOGIN;
			}
			ok = HomeLabels.delete(a.homeId, label_id);
		}
		post(ok ? CLib.LA_LABEL_DEL_SUCCESS : CLib.LA_LABEL_DEL_FAILED, a.homeHandle, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClLaBindDevToLabel(int hd, long sn, short[] label_ids) {
		Account a;
		boolean ok;
		synchronized (lock) {
			a = homeOf(hd);
			if (a == null) {
				return CLib.RS_NOT_LOGIN;
			}
			ok = a.devs.contains(sn) && HomeLabels.bind(a.homeId, sn, label_ids);
		}
		post(ok ? CLib.LA_LABEL_BIND_SUCCESS : CLib.LA_LABEL_BIND_FAILED, a.homeHandle, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClLaShortcutSet(int hd, byte index, boolean enable, String name, int rule_id, String rule) {
		Account a;
		boolean ok;
		synchronized (lock) {
			a = homeOf(hd);
			if (a == null) {
				return CLib.RS_NOT_LOGIN;
			}
			ok = HomeLabels.shortcut(a.homeId, index, enable, name, rule_id);
			if (ok) {
				shortcutRule(a, rule_id, enable ? HomeLabels.keys(a.homeId)[index - 1].rule_id : 0, rule);
			}
		}
		if (enable) {
			post(ok ? CLib.LA_SHORTCUT_ADD_SUCCESSD : CLib.LA_SHORTUT_ADD_FAILED, a.homeHandle, 0);
		} else {
			post(ok ? CLib.LA_SHORTCUT_DEL_SUCCESSD : CLib.LA_SHORTCUT_DEL_FAILED, a.homeHandle, 0);
		}
		return CLib.RS_OK;
	}

	/** The home keeps a key's rule among its rules (the app reads it back as the key's): the old one goes. */
	private static void shortcutRule(Account a, int old, int id, String json) {
		LinkageHome h = LinkageHome.own(a);
		h.rules.remove(old);
		if (id != 0) {
			LinkageHome.Rule r = new LinkageHome.Rule();
			r.id = id;
			r.json = json;
			r.enable = true;
			h.rules.put(id, r);
		}
		h.ruleTime++;
	}

	/* ---------- families and linkage rules ---------- */

	/** The user creates a family of which it is the first member; the family list changes. */
	@Implementation
	protected static int ClLkCommunityCreate(LinkageCommunityExport community, String name) {
		synchronized (lock) {
			Account a = lkAccount();
			if (a == null) {
				return CLib.RS_NOT_LOGIN;
			}
			if (name == null || name.isEmpty() || name.length() > MAX_NAME_LEN) {
				return CLib.RS_INVALID_PARAM;
			}
			LinkageHome h = LinkageHome.create(a, name, (int) (now() / 1000));
			community.id = h.id;
			community.handle = h.handle;
		}
		post(CLib.LA_HOME_CREATE_SUCCESSED, 0, 0);
		post(CLib.LA_USER_CHANGED, 0, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClLkCommunityEdit(int hd, int home_id, String name) {
		synchronized (lock) {
			LinkageHome h = joined(hd);
			if (h == null || h.id != home_id) {
				return CLib.RS_NOT_FOUND;
			}
			if (name == null || name.isEmpty() || name.length() > MAX_NAME_LEN) {
				post(CLib.LA_HOME_CONF_NAME_MODIFY_FAILED, hd, 0);
				return CLib.RS_OK;
			}
			h.name = name;
		}
		post(CLib.LA_HOME_CHANGED, hd, 0);
		return CLib.RS_OK;
	}

	/** Only the creator deletes a family, and never its default one. */
	@Implementation
	protected static int ClLkCommunityDel(int hd, int home_id) {
		synchronized (lock) {
			LinkageHome h = joined(hd);
			Account a = lkAccount();
			if (h == null || h.id != home_id || h.members.get(0).uid != a.uid) {
				return CLib.RS_NOT_FOUND;
			}
			if (h.def) {
				return CLib.RS_HOME_DEL_FAILED;
			}
			LinkageHome.remove(h);
		}
		post(CLib.LA_USER_CHANGED, 0, 0);
		return CLib.RS_OK;
	}

	/** A new share code for the family, valid until the next one is asked for. */
	@Implementation
	protected static int ClLkCommunityShareRequest(int hd, int home_id) {
		synchronized (lock) {
			LinkageHome h = joined(hd);
			if (h == null || h.id != home_id) {
				return CLib.RS_NOT_FOUND;
			}
			h.share = shareCode(h);
		}
		post(CLib.LA_SHARE_REQ_SUCCESSED, hd, 0);
		return CLib.RS_OK;
	}

	/** The user joins the family whose share code it read (phone = the code, passwd = its name there). */
	@Implementation
	protected static int ClLkCommunityShareRegister(int hd, int home_id, String phone, String passwd) {
		LinkageHome h;
		int event;
		synchronized (lock) {
			Account a = lkAccount();
			if (a == null) {
				return CLib.RS_NOT_LOGIN;
			}
			h = LinkageHome.byShare(phone);
			if (h == null) {
				event = CLib.LA_HOME_SHARE_REGISTOR_FAILED;
			} else if (h.member(a.uid) != null) {
				event = CLib.LA_HOME_SHARE_REGISTER_ALREADY;
			} else {
				h.join(a.uid, passwd == null || passwd.isEmpty() ? a.name : passwd, (int) (now() / 1000));
				event = CLib.LA_HOME_SHARE_REGISTER_SUCCESSED;
			}
		}
		post(event, hd, h == null ? 0 : h.id);
		if (event == CLib.LA_HOME_SHARE_REGISTER_SUCCESSED) {
			post(CLib.LA_USER_CHANGED, 0, 0);
		}
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClLkCommunityShareQuery(int hd, int home_id) {
		synchronized (lock) {
			if (joined(hd) == null) {
				return CLib.RS_NOT_FOUND;
			}
		}
		post(CLib.LA_HOME_CHANGED, hd, 0);
		return CLib.RS_OK;
	}

	/** A member's name and picture in the family. */
	@Implementation
	protected static int ClLkCommunityShareEdit(int hd, int home_id, int index, byte type, String name) {
		synchronized (lock) {
			LinkageHome h = joined(hd);
			LinkageHome.Member m = h == null ? null : h.member(index);
			if (m == null) {
				return CLib.RS_NOT_FOUND;
			}
			if (name == null || name.isEmpty() || name.length() > MAX_NAME_LEN) {
				post(CLib.LA_HOME_SHARE_DESC_CHANGE_FAILED, hd, 0);
				return CLib.RS_OK;
			}
			m.desc = name;
			m.role = type;
		}
		post(CLib.LA_HOME_CHANGED, hd, 0);
		return CLib.RS_OK;
	}

	/** The creator removes a member, or a member leaves; the creator itself can't be removed. */
	@Implementation
	protected static int ClLkCommunityShareDel(int hd, int home_id, int index) {
		boolean self;
		synchronized (lock) {
			LinkageHome h = joined(hd);
			Account a = lkAccount();
			LinkageHome.Member m = h == null ? null : h.member(index);
			if (m == null || m == h.members.get(0) || (index != a.uid && h.members.get(0).uid != a.uid)) {
				return CLib.RS_NOT_FOUND;
			}
			h.members.remove(m);
			self = index == a.uid;
		}
		post(self ? CLib.LA_USER_CHANGED : CLib.LA_HOME_CHANGED, self ? 0 : hd, 0);
		return CLib.RS_OK;
	}

	/** The owner's phone shows an invitation code for its device (as its invite page does); returns it. */
	public static String inviteDevice(long sn) {
		synchronized (lock) {
			// the form of a device's code that the scanning pages check
			String code = "\"v\":\"1\",\"1E\":\"" + sn + "\",\"1R\":\"" + (100000 + random.nextInt(900000)) + "\"";
			LinkageHome.invites.put(sn, code);
			return code;
		}
	}

	/**
	 * The user adds the device whose invitation code it read: to its phone login (the handle) or,
	 * without one, to the home of the logged-in linkage account.
	 */
	@Implementation
	protected static int ClPhoneUserAddQrDev(int handle, String name, String dev_name) {
		Account a;
		Device d;
		synchronized (lock) {
			Session s = sessions.get(handle);
			a = s != null && s.account != null ? s.account : lkAccount();
			if (a == null) {
				return CLib.RS_NOT_LOGIN;
			}
			d = devices.get(LinkageHome.invited(dev_name));
			if (d != null && a.devs.contains(d.sn)) {
				return CLib.RS_EXIST;
			}
			if (d != null) {
				a.devs.add(d.sn);
				LinkageHome.share(d.sn, a, (int) (now() / 1000));
				refreshAccount(a);
			}
		}
		if (d == null) {
			post(CLib.UE_LOGIN_ERROR, handle, CLib.ULGE_BAD_PASSWORD);
			return CLib.RS_OK;
		}
		post(CLib.UE_LOGIN_ONLINE, handle, 0);
		post(CLib.LA_HOME_ADDDEV_CHANGED, a.homeHandle, 0);
		post(CLib.LA_HOME_CHANGED, a.homeHandle, 0);
		return CLib.RS_OK;
	}

	/** Another phone's account reads a device's invitation code and accepts it (as ClPhoneUserAddQrDev). */
	public static void acceptInvite(String account, String code) {
		synchronized (lock) {
			Account a = accounts.get(account);
			long sn = LinkageHome.invited(code);
			a.devs.add(sn);
			LinkageHome.share(sn, a, (int) (now() / 1000));
			holders(sn);
		}
	}

	/** Refills the logins of the accounts that hold the device, as the library keeps them. */
	private static void holders(long sn) {
		for (Account a : accounts.values()) {
			if (a.devs.contains(sn)) {
				refreshAccount(a);
			}
		}
	}

	/** The owner's invite page asks for a new invitation code for its device. */
	@Implementation
	protected static int ClReqShareCode(int handle) {
		synchronized (lock) {
			Device d = deviceByHandle(handle);
			if (d == null) {
				return CLib.RS_NOT_FOUND;
			}
			inviteDevice(d.sn);
			holders(d.sn);
		}
		post(CLib.SAE_SHARE_CODE_GET, handle, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClRefreshShareList(int handle) {
		synchronized (lock) {
			if (deviceByHandle(handle) == null) {
				return CLib.RS_NOT_FOUND;
			}
		}
		post(CLib.UE_INFO_MODIFY, handle, 0);
		return CLib.RS_OK;
	}

	/** The owner names a phone that accepted its device's invitation (index = the phone's account uid). */
	@Implementation
	protected static int ClModSharePhone(int handle, int index, String name) {
		synchronized (lock) {
			Device d = deviceByHandle(handle);
			LinkageHome.Member m = d == null ? null : LinkageHome.sharer(d.sn, index);
			if (m == null) {
				return CLib.RS_NOT_FOUND;
			}
			m.desc = name;
			holders(d.sn);
		}
		post(CLib.UE_INFO_MODIFY, handle, 0);
		return CLib.RS_OK;
	}

	/** The owner takes its device back from a phone that accepted the invitation. */
	@Implementation
	protected static int ClDelSharePhone(int handle, int index) {
		synchronized (lock) {
			Device d = deviceByHandle(handle);
			LinkageHome.Member m = d == null ? null : LinkageHome.sharer(d.sn, index);
			if (m == null) {
				return CLib.RS_NOT_FOUND;
			}
			LinkageHome.sharers(d.sn).remove(m);
			for (Account a : accounts.values()) {
				if (a.uid == index) {
					a.devs.remove(d.sn);
					refreshAccount(a);
				}
			}
			holders(d.sn);
		}
		post(CLib.UE_INFO_MODIFY, handle, 0);
		return CLib.RS_OK;
	}

	/**
	 * A plug's share list: its owner (index 0: the account that holds it uninvited), then the
	 * phones that accepted its invitation; the logged-in user is its super user if it is the owner.
	 */
	private static void share(Device d, AirPlug p) {
		List<LinkageHome.Member> phones = LinkageHome.sharers(d.sn);
		ShareInfo s = new ShareInfo();
		s.records = new ShareRecord[phones.size() + 1];
		s.records[0] = new ShareRecord();
		s.records[0].phone_share_time = (int) (d.created / 1000);
		for (Account a : accounts.values()) {
			if (a.devs.contains(d.sn) && LinkageHome.sharer(d.sn, a.uid) == null) {
				s.records[0].phone_desc = a.name;
				s.is_super_user = a == lkAccount();
			}
		}
		for (int i = 1; i < s.records.length; i++) {
			LinkageHome.Member m = phones.get(i - 1);
			s.records[i] = new ShareRecord();
			s.records[i].phone_index = m.uid;
			s.records[i].phone_desc = m.desc;
			s.records[i].phone_share_time = m.joined;
		}
		s.record_num = s.records.length;
		s.is_share_data_valid = true;
		p.share_info = s;
		p.requested_share_code = LinkageHome.invites.get(d.sn);
	}

	/** A new code for the family, in the form the scanning pages check. */
	private static String shareCode(LinkageHome h) {
		return "\"v\":\"1\",\"1R\":\"" + h.id + "\",\"qa6\":\"" + (100000 + random.nextInt(900000))
				+ "\",\"6yEsLH\":\"" + h.members.get(0).uid + "\"";
	}

	/** Another phone's account reads a family's share code and joins it; the family changes. */
	public static void joinByCode(String account, String code) {
		LinkageHome h;
		synchronized (lock) {
			Account a = accounts.get(account);
			h = LinkageHome.byShare(code);
			h.join(a.uid, a.name, (int) (now() / 1000));
		}
		post(CLib.LA_HOME_CHANGED, h.handle, 0);
	}

	/** For tests: the vendor's rule templates (a manifest and its modules) the linkage server offers. */
	public static void setLinkageTemplates(String manifestUrl, String... moduleUrls) {
		synchronized (lock) {
			LinkageHome.manifest = manifestUrl;
			LinkageHome.modules = moduleUrls;
		}
	}

	@Implementation
	protected static int ClLkUpdateManifest(CLibLinkageInfo info) {
		synchronized (lock) {
			LinkageHome.manifest(info);
			return LinkageHome.manifest == null ? CLib.RS_NOT_FOUND : CLib.RS_OK;
		}
	}

	@Implementation
	protected static int ClLkManifestQuery() {
		synchronized (lock) {
			if (LinkageHome.manifest == null) {
				return CLib.RS_NOT_FOUND;
			}
		}
		post(CLib.LA_CAP_FILE_CHANGED, 0, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClLkCommunityModulesQuery(int hd, int home_id) {
		return ClLkCommunityShareQuery(hd, home_id);
	}

	@Implementation
	protected static int ClLkCommunityRuleQuery(int hd, int home_id, int rule_id) {
		return ClLkCommunityShareQuery(hd, home_id);
	}

	/** Keeps the rule's JSON as given; id 0 is a new rule. */
	@Implementation
	protected static int ClLkCommunityRuleAdd(int hd, int home_id, int rule_id, String rule, boolean enable) {
		synchronized (lock) {
			LinkageHome h = joined(hd);
			if (h == null || h.id != home_id) {
				return CLib.RS_NOT_FOUND;
			}
			if (rule == null || rule.isEmpty()) {
				return CLib.RS_INVALID_PARAM;
			}
			LinkageHome.Rule r = h.rules.get(rule_id);
			if (r == null) {
				r = new LinkageHome.Rule();
				r.id = rule_id == 0 ? h.nextRule++ : rule_id;
				h.rules.put(r.id, r);
			}
			r.json = rule;
			r.enable = enable;
			h.ruleTime++;
		}
		post(CLib.LA_HOME_CHANGED, hd, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClLkCommunityRuleDel(int hd, int home_id, int rule_id) {
		synchronized (lock) {
			LinkageHome h = joined(hd);
			if (h == null || h.id != home_id || h.rules.remove(rule_id) == null) {
				return CLib.RS_NOT_FOUND;
			}
			h.ruleTime++;
		}
		post(CLib.LA_HOME_CHANGED, hd, 0);
		return CLib.RS_OK;
	}

	/** Runs the rule's actions now (see actions). */
	@Implementation
	protected static int ClLkCommunityRuleExec(int hd, int home_id, int rule_id) {
		List<int[]> actions;
		synchronized (lock) {
			LinkageHome h = joined(hd);
			LinkageHome.Rule r = h == null || h.id != home_id ? null : h.rules.get(rule_id);
			if (r == null) {
				return CLib.RS_NOT_FOUND;
			}
			try {
				actions = actions(h, r);
			} catch (JSONException e) {
				return CLib.RS_INVALID_PARAM;
			}
		}
		for (int[] a : actions) {
			command(a[0], CLib.SAE_AIR_CTRL_OK, a[1], a[2]);
		}
		post(CLib.LA_LINK_CONF_EXEC_SUCCESSED, hd, 0);
		return CLib.RS_OK;
	}

	/** A rule runs: each of its action devices ("then_sn") of the home takes the values it sets, as {handle, what, value}. */
	private static List<int[]> actions(LinkageHome h, LinkageHome.Rule r) throws JSONException {
		List<int[]> actions = new ArrayList<int[]>();
		r.lastExec = (int) (now() / 1000);
		JSONArray then = new JSONObject(r.json).optJSONArray("then");
		String[] keys = { "onoff", "temp", "mode", "wind" };
		for (int i = 0; then != null && i < then.length(); i++) {
			JSONObject a = then.getJSONObject(i);
			JSONArray sns = a.optJSONArray("then_sn");
			for (int k = 0; k < keys.length; k++) {
				for (int j = 0; a.has(keys[k]) && sns != null && j < sns.length(); j++) {
					Device d = devices.get(sns.getLong(j));
					if (d != null && h.devs.contains(d.sn)) {
						actions.add(new int[] { d.handle, k + 1, a.getInt(keys[k]) });
					}
				}
			}
			// a snapshot (a shortcut key's rule) sets {config_name, set_value}; a plug's onoff 0 is on
			JSONArray set = a.optJSONArray("then_result");
			for (int k = 0; set != null && k < set.length(); k++) {
				int what = java.util.Arrays.asList("onoff", "temp", "mode", "fan", "direction").indexOf(set.getJSONObject(k).optString("config_name"));
				Object v = set.getJSONObject(k).opt("set_value");
				for (int j = 0; what >= 0 && v instanceof Integer && sns != null && j < sns.length(); j++) {
					Device d = devices.get(sns.getLong(j));
					int value = what == 0 && "wukong".equals(a.optString("device")) ? 1 - (Integer) v : (Integer) v;
					if (d != null && h.devs.contains(d.sn)) {
						actions.add(new int[] { d.handle, what + 1, value });
					}
				}
			}
		}
		return actions;
	}

	/**
	 * For tests: a key (from 1) of a scene controller or remote is pressed. It keeps a record (type
	 * 0), and the linkage cloud runs the rules bound to that key in each family holding its gateway.
	 */
	public static void pressSceneKey(RfGateway.Sub panel, int key) throws JSONException {
		List<int[]> actions = new ArrayList<int[]>();
		synchronized (lock) {
			RfGateway.record(panel.handle, 0, key);
			for (LinkageHome h : LinkageHome.holding(panel.gwSn)) {
				for (LinkageHome.Rule r : h.keyRules(panel.sn, key)) {
					actions.addAll(actions(h, r));
				}
			}
		}
		rfRecorded(panel.handle, rfChanged(panel.handle, CLib.RS_OK));
		for (int[] a : actions) {
			command(a[0], CLib.SAE_AIR_CTRL_OK, a[1], a[2]);
		}
	}

	/** Action 1 reports a scene controller lost (1) or found again (0). */
	@Implementation
	protected static int ClHmScenePanelCtrl(int handle, byte is_scene, int scene_index) {
		if (is_scene != ScenePanel.ACT_SC_SET_LOSS) {
			return CLib.RS_NOT_SUPPORT;
		}
		return rfChange(handle, ScenePanel.class, p -> p.is_loss = scene_index != 0);
	}

	/** The family with this id if the logged-in user is one of its members. */
	private static LinkageHome joinedId(int homeId) {
		LinkageHome h = LinkageHome.byId(homeId);
		return h == null ? null : joined(h.handle);
	}

	@Implementation
	protected static int ClLaDictSet(int hd, byte[] key, byte[] value) {
		return dict(hd, key, value, CLib.LA_DICT_SET_SUCCESS, CLib.LA_DICT_SET_FAILED);
	}

	@Implementation
	protected static int ClLaDictDel(int hd, byte[] key) {
		return dict(hd, key, null, CLib.LA_DICT_DEL_SUCCESS, CLib.LA_DICT_DEL_FAILED);
	}

	/** A family (by id) keeps a value under a key in its dictionary, or drops the key (no value); the family reports it changed. */
	private static int dict(int hd, byte[] key, byte[] value, int done, int failed) {
		LinkageHome h;
		boolean ok;
		synchronized (lock) {
			h = joinedId(hd);
			if (h == null) {
				return CLib.RS_NOT_FOUND;
			}
			ok = key != null && key.length > 0;
			if (ok && value != null) {
				h.dict.put(LinkageHome.key(key), value.clone());
			} else if (ok) {
				ok = h.dict.remove(LinkageHome.key(key)) != null;
			}
		}
		post(ok ? done : failed, h.handle, 0);
		if (ok) {
			post(CLib.LA_DICT_MODIFY, h.handle, 0);
		}
		return CLib.RS_OK;
	}

	/** The family reports its dictionary when it holds the key, else the query fails. */
	@Implementation
	protected static int ClLaDictQuery(int hd, byte[] key) {
		LinkageHome h;
		boolean ok;
		synchronized (lock) {
			h = joinedId(hd);
			if (h == null) {
				return CLib.RS_NOT_FOUND;
			}
			ok = key != null && h.dict.containsKey(LinkageHome.key(key));
		}
		post(ok ? CLib.LA_DICT_MODIFY : CLib.LA_DICT_QUERY_FAILED, h.handle, 0);
		return CLib.RS_OK;
	}

	private static Account lkAccount() {
		return lkUser == null ? null : accounts.get(lkUser);
	}

	/** The family with this handle if the logged-in user is one of its members. */
	private static LinkageHome joined(int hd) {
		Account a = lkAccount();
		LinkageHome h = LinkageHome.byHandle(hd);
		return a == null || h == null || h.member(a.uid) == null ? null : h;
	}

	private static CLibLinkageCommunity[] communities(Account a, CLibLinkageInfo info) {
		LinkageHome.manifest(info);
		List<LinkageHome> list = LinkageHome.of(a);
		CLibLinkageCommunity[] c = new CLibLinkageCommunity[list.size()];
		for (int i = 0; i < c.length; i++) {
			c[i] = community(list.get(i));
		}
		return c;
	}

	private static CLibLinkageCommunity community(LinkageHome h) {
		CLibLinkageCommunity c = new CLibLinkageCommunity();
		List<DevInfo> list = new ArrayList<DevInfo>();
		for (long sn : h.devs) {
			list.add(devInfo(devices.get(sn)));
		}
		c.dev = list.toArray(new DevInfo[list.size()]);
		c.lables = HomeLabels.labels(h.id);
		c.la_sc_key = HomeLabels.keys(h.id);
		return h.export(c);
	}

	/* ---------- adding devices ---------- */

	/** Devices in pairing mode, waiting for smart config (serials, in the order they were named). */
	private static final List<Long> waiting = new ArrayList<Long>();
	/** The Wi-Fi each device was told to join: serial -> {ssid, password}. */
	private static final Map<Long, String[]> wifi = new HashMap<Long, String[]>();

	private static void resetAdding() {
		waiting.clear();
		wifi.clear();
	}

	/** The name of the Wi-Fi the device was last told to join, or null. */
	public static String getDeviceWifi(long sn) {
		synchronized (lock) {
			String[] w = wifi.get(sn);
			return w == null ? null : w[0];
		}
	}

	/** A device of this kind, out of its box and in pairing mode; returns its serial. */
	public static long addWaitingDevice(int subType, int extType) {
		synchronized (lock) {
			Device d = device(nextSn++);
			d.subType = subType;
			d.extType = extType;
			waiting.add(d.sn);
			return d.sn;
		}
	}

	/** A device of this kind already on the house's Wi-Fi, in no home yet; returns its serial. */
	public static long addLanDevice(int subType, int extType) {
		synchronized (lock) {
			Device d = devices.get(addWaitingDevice(subType, extType));
			waiting.remove(d.sn);
			d.onLan = true;
			d.configuredAt = now();
			return d.sn;
		}
	}

	/** The device a smart config reaches: the first one waiting, which keeps the Wi-Fi; or none. */
	private static Device joining(String ssid, String password) {
		if (waiting.isEmpty()) {
			return null;
		}
		Device d = devices.get(waiting.remove(0));
		wifi.put(d.sn, new String[] { ssid, password });
		return d;
	}

	/** The account a device is added to: the phone login's, else the logged-in linkage account's. */
	private static Account adder(Session s) {
		if (s != null && s.account != null && s.loggedIn) {
			return s.account;
		}
		return lkUser == null ? null : accounts.get(lkUser);
	}

	@Implementation
	protected static int ClStartSmartConfigByAirKiss(String ssid, String password, byte a, byte b, byte c, byte d) {
		return startConfig(ssid, password);
	}

	/** Tells a device in the home to move to another Wi-Fi; it answers with SAE_COMMON_CTRL_OK. */
	@Implementation
	protected static int ClResetDevWifi(int handle, String bssid, String password) {
		synchronized (lock) {
			Device d = deviceByHandle(handle);
			if (d == null || !canControl(d)) {
				return d == null ? CLib.RS_NOT_FOUND : CLib.RS_NOT_LOGIN;
			}
			if (bssid == null || bssid.isEmpty()) {
				return CLib.RS_INVALID_PARAM;
			}
			wifi.put(d.sn, new String[] { bssid, password });
		}
		post(CLib.SAE_COMMON_CTRL_OK, handle, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClResetDevWifiRaw(int handle, byte[] bssid_raw, String password) {
		return ClResetDevWifi(handle, bssid_raw == null ? null : new String(bssid_raw, java.nio.charset.StandardCharsets.UTF_8), password);
	}

	/* ---------- plug control, AC remote and timers ---------- */

	/** The plug's remote, or null when no plug that this login may control has the handle. */
	private static PlugRemote remote(int hd) {
		synchronized (lock) {
			Device d = deviceByHandle(hd);
			return d == null || d.isEplug() || !canControl(d) ? null : PlugRemote.of(d.sn);
		}
	}

	/** Reports a change of the plug with this handle (its remote's keys) to everyone who sees it. */
	static void remoteChanged(int hd) {
		remoteChanged(hd, 0);
	}

	private static void remoteChanged(int hd, int result) {
		Device d;
		synchronized (lock) {
			d = deviceByHandle(hd);
		}
		if (d != null) {
			changed(d, result);
		}
	}

	/** Key 0 adds a named key (flag 16: a snapshot of the plug's state, else one to learn); another key is renamed (no name keeps its name). */
	@Implementation
	protected static int ClAcSetKeyInfoV2(int hd, byte key_id, String name, byte flag, com.ixnezo.clib.AirPlugKeyStat stat) {
		PlugRemote r = remote(hd);
		if (r == null || (key_id == 0 && (name == null || name.isEmpty()))) {
			return r == null ? CLib.RS_NOT_FOUND : CLib.RS_INVALID_PARAM;
		}
		synchronized (PlugRemote.class) {
			com.ixnezo.clib.AirPlugNoScreenKeyInfo k = key_id == 0 ? new com.ixnezo.clib.AirPlugNoScreenKeyInfo() : r.find(key_id);
			if (k == null || !r.learns || (key_id == 0 && r.keys.size() >= AirPlug.MAX_LEARN_KEY_NUM)) {
				return k == null ? CLib.RS_NOT_FOUND : CLib.RS_NOT_SUPPORT;
			}
			if (key_id == 0) {
				k.key_id = r.nextId++;
				k.is_snapshot_key = flag == 16;
				r.keys.add(k);
			}
			if (k.is_snapshot_key && stat != null) {
				r.snapshots.put(k.key_id, new com.ixnezo.clib.AirPlugKeyStat());
				r.snapshots.get(k.key_id).onoff = stat.onoff;
				r.snapshots.get(k.key_id).mode = stat.mode;
				r.snapshots.get(k.key_id).temp = stat.temp;
				r.snapshots.get(k.key_id).wind = stat.wind;
				r.snapshots.get(k.key_id).wind_direct = stat.wind_direct;
			}
			if (name != null && !name.isEmpty()) {
				k.name = name;
			}
		}
		remoteChanged(hd);
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClAcSetKeyInfo(int hd, byte key_id, String name) {
		return key_id == 0 ? CLib.RS_INVALID_PARAM : ClAcSetKeyInfoV2(hd, key_id, name, (byte) 0, null);
	}

	/** The plug waits for the key's code from another remote (SAE_LEARN_KEY_DEV_READY_OK), or is busy with another key. */
	@Implementation
	protected static int ClAcStartLearnKey(int hd, byte key_pos) {
		PlugRemote r = remote(hd);
		int event;
		synchronized (PlugRemote.class) {
			if (r == null || r.find(key_pos) == null) {
				return CLib.RS_NOT_FOUND;
			}
			event = r.learning != 0 && r.learning != key_pos ? CLib.SAE_LEARN_KEY_DEV_BUSY : CLib.SAE_LEARN_KEY_DEV_READY_OK;
			if (event == CLib.SAE_LEARN_KEY_DEV_READY_OK) {
				r.learning = key_pos;
			}
		}
		post(event, hd, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClAcStopLearnKey(int hd, byte key_pos) {
		PlugRemote r = remote(hd);
		synchronized (PlugRemote.class) {
			if (r != null && r.learning == key_pos) {
				r.learning = 0;
			}
		}
		return r == null ? CLib.RS_NOT_FOUND : CLib.RS_OK;
	}

	/** Sends a key that has its code (learned, or a snapshot, which sets the air conditioner to the state it keeps). */
	@Implementation
	protected static int ClAcCtrKey(int hd, byte key_id) {
		PlugRemote r = remote(hd);
		com.ixnezo.clib.AirPlugKeyStat snap;
		synchronized (PlugRemote.class) {
			com.ixnezo.clib.AirPlugNoScreenKeyInfo k = r == null ? null : r.find(key_id);
			if (k == null || !(k.is_learn_code || k.is_snapshot_key)) {
				return k == null ? CLib.RS_NOT_FOUND : CLib.RS_INVALID_PARAM;
			}
			r.lastSent = key_id;
			snap = k.is_snapshot_key ? r.snapshots.get(key_id) : null;
		}
		if (snap != null) {
			Device d;
			synchronized (lock) {
				d = deviceByHandle(hd);
				long now = now();
				tick(d);
				addEnergy(d, now);
				d.mode = snap.mode;
				d.temp = snap.temp;
				d.wind = snap.wind;
				d.windDirect = snap.wind_direct;
				switchDevice(d, snap.onoff, now, 18);
			}
			changed(d, CLib.SAE_AIR_CTRL_OK);
		}
		return CLib.RS_OK;
	}

	/**
	 * Stores the smart temperature control. While it is on, a room above temp_max (cooling) or
	 * below temp_min (heating) switches the air conditioner on at that end; a room inside the
	 * range switches it off.
	 */
	@Implementation
	protected static int ClAcSetTempCtrl(int hd, com.ixnezo.clib.AcTempCtrl ctrl) {
		PlugRemote r = remote(hd);
		if (r == null || ctrl == null) {
			return r == null ? CLib.RS_NOT_FOUND : CLib.RS_INVALID_PARAM;
		}
		if (ctrl.temp_min < 16 || ctrl.temp_max > 30 || ctrl.temp_min > ctrl.temp_max
				|| ctrl.begin_hour < 0 || ctrl.begin_hour > 23 || ctrl.end_hour < 0 || ctrl.end_hour > 23) {
			return CLib.RS_INVALID_PARAM;
		}
		Device d;
		synchronized (lock) {
			d = deviceByHandle(hd);
			long now = now();
			tick(d);
			synchronized (PlugRemote.class) {
				r.tempCtrl = RfGateway.copy(ctrl);
			}
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(now);
			if (r.controlsAt(c)) {
				boolean heat = ctrl.mode == 1;
				boolean on = heat ? d.ambient < ctrl.temp_min : d.ambient > ctrl.temp_max;
				if (on) {
					d.mode = (byte) (heat ? 4 : 1);
					d.temp = heat ? ctrl.temp_min : ctrl.temp_max;
				}
				switchDevice(d, on, now, 13);
			}
		}
		changed(d, CLib.SAE_SMART_CTRL_OK);
		return CLib.RS_OK;
	}

	/**
	 * Stores the temperature curve (one slot an hour from begin_hour: flag 1 off, 2 cooling, 3
	 * heating at tmp); the slot of this hour is applied at once.
	 */
	@Implementation
	protected static int ClAcModifyTempCurve(int hd, com.ixnezo.clib.AcTempCurve curve) {
		PlugRemote r = remote(hd);
		if (r == null || curve == null || curve.curves == null || curve.curves.length != curve.count
				|| curve.begin_hour < 0 || curve.begin_hour > 23 || curve.end_hour < 0 || curve.end_hour > 23) {
			return r == null ? CLib.RS_NOT_FOUND : CLib.RS_INVALID_PARAM;
		}
		for (com.ixnezo.clib.TempCurve t : curve.curves) {
			if (t == null || (t.flag != 1 && (t.tmp < 16 || t.tmp > 30))) {
				return CLib.RS_INVALID_PARAM;
			}
		}
		Device d;
		synchronized (lock) {
			d = deviceByHandle(hd);
			long now = now();
			tick(d);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(now);
			com.ixnezo.clib.TempCurve t;
			synchronized (PlugRemote.class) {
				r.curve = RfGateway.copy(curve);
				t = r.curveAt(c);
			}
			if (t != null) {
				if (t.flag != 1) {
					d.mode = (byte) (t.flag == 3 ? 4 : 1);
					d.temp = t.tmp;
				}
				switchDevice(d, t.flag != 1, now, 14);
			}
		}
		changed(d, CLib.SAE_SMART_CTRL_OK);
		return CLib.RS_OK;
	}

	/** Sets the LED ring's colours (0 off, 1 to 7 the colours the app lists). */
	@Implementation
	protected static int ClSaAirSetLedColor(int hd, int onColor, int offColor) {
		PlugRemote r = remote(hd);
		if (r == null || onColor < 0 || onColor > 7 || offColor < 0 || offColor > 7) {
			return r == null ? CLib.RS_NOT_FOUND : CLib.RS_INVALID_PARAM;
		}
		synchronized (PlugRemote.class) {
			r.ledOn = onColor;
			r.ledOff = offColor;
		}
		remoteChanged(hd, CLib.SAE_CTRL_LED_COLOR_OK);
		return CLib.RS_OK;
	}

	/** The LED's mode: 0 off, 1 on, 2 smart (as the plug's settings list them). */
	@Implementation
	protected static int ClSaAirCtrlLedPower(int hd, int led_power) {
		return plugSetting(hd, led_power, CLib.SAE_CTRL_LED_OK, r -> r.ledMode = led_power);
	}

	/** AirPlug.CHILD_LOCK_NONE, CHILD_LOCK_ALL or CHILD_LOCK_NO_ONOFF. */
	@Implementation
	protected static int ClSaSetChildLockStat(int hd, byte lock_stat) {
		return plugSetting(hd, lock_stat, CLib.SAE_COMMON_CTRL_OK, r -> r.childLock = lock_stat);
	}

	@Implementation
	protected static int ClSaAirSetSmartSleep(int hd, boolean enable) {
		return plugSetting(hd, 0, CLib.SAE_SMART_CTRL_OK, r -> r.smartSleep = enable);
	}

	/** A setting (value 0 to 2) that the plug keeps and reports with its remote. */
	private static int plugSetting(int hd, int value, int okEvent, java.util.function.Consumer<PlugRemote> set) {
		PlugRemote r = remote(hd);
		if (r == null || value < 0 || value > 2) {
			return r == null ? CLib.RS_NOT_FOUND : CLib.RS_INVALID_PARAM;
		}
		synchronized (PlugRemote.class) {
			set.accept(r);
		}
		remoteChanged(hd, okEvent);
		return CLib.RS_OK;
	}

	/** The plug waits for the air conditioner's remote: a cloud match knows the code set from one key, a match over all code sets (is_all) takes MATCH_STEPS keys. */
	@Implementation
	protected static int ClStartCodeMatch(int hd, boolean is_all, int timeout) {
		PlugRemote r = remote(hd);
		if (r == null) {
			return CLib.RS_NOT_FOUND;
		}
		synchronized (PlugRemote.class) {
			r.acStep = 0;
			r.acSteps = is_all ? PlugRemote.MATCH_STEPS : 1;
		}
		post(CLib.SAE_CODE_MATCH_DEV_READY_OK, hd, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static com.ixnezo.clib.CodeMatchState ClGetCodeMatchState(int hd) {
		PlugRemote r = remote(hd);
		return r == null ? null : r.codeMatchState();
	}

	@Implementation
	protected static int ClStopCodeMatch(int hd) {
		PlugRemote r = remote(hd);
		if (r == null) {
			return CLib.RS_NOT_FOUND;
		}
		synchronized (PlugRemote.class) {
			r.acStep = -1;
		}
		return CLib.RS_OK;
	}

	/** An enhanced plug's smart remote panel starts matching its set-top box remote's code set; it waits for the remote's keys (SAE_CODE_MATCH_DEV_RECV_CODE). */
	@Implementation
	protected static int ClRcStartMatch(int hd, byte isScene, int scene_id) {
		PlugRemote r = remote(hd);
		if (r == null || isScene != PlugRemote.STB_ID) {
			return r == null ? CLib.RS_NOT_FOUND : CLib.RS_INVALID_PARAM;
		}
		synchronized (PlugRemote.class) {
			r.matchStep = 0;
		}
		post(CLib.SAE_CODE_MATCH_DEV_RECV_CODE, hd, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static com.ixnezo.clib.RcMatchStat ClRcGetMatchStat(int hd) {
		PlugRemote r = remote(hd);
		return r == null ? null : r.matchStat();
	}

	@Implementation
	protected static int ClRcStopMatch(int hd, byte isScene) {
		PlugRemote r = remote(hd);
		if (r == null) {
			return CLib.RS_NOT_FOUND;
		}
		synchronized (PlugRemote.class) {
			r.matchStep = -1;
		}
		return CLib.RS_OK;
	}

	/** A set-top box key waits for its code from the box's remote (SAE_LEARN_KEY_DEV_READY_OK), or the plug is busy with another. */
	@Implementation
	protected static int ClRcStartLearn(int hd, byte key_pos, byte learnState) {
		PlugRemote r = remote(hd);
		int event;
		synchronized (PlugRemote.class) {
			if (r == null || key_pos != PlugRemote.STB_ID) {
				return r == null ? CLib.RS_NOT_FOUND : CLib.RS_INVALID_PARAM;
			}
			event = r.stbLearning != 0 && r.stbLearning != learnState ? CLib.SAE_LEARN_KEY_DEV_BUSY : CLib.SAE_LEARN_KEY_DEV_READY_OK;
			if (event == CLib.SAE_LEARN_KEY_DEV_READY_OK) {
				r.stbLearning = learnState;
			}
		}
		post(event, hd, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClRcStopLearn(int hd, byte key_pos, byte learnType) {
		PlugRemote r = remote(hd);
		synchronized (PlugRemote.class) {
			if (r != null && r.stbLearning == learnType) {
				r.stbLearning = 0;
			}
		}
		return r == null ? CLib.RS_NOT_FOUND : CLib.RS_OK;
	}

	/** Sends a key of the set-top box remote once its code set matched or the key learned its code. */
	@Implementation
	protected static int ClRcCtrlKey(int hd, byte key_id, byte key_enable) {
		PlugRemote r = remote(hd);
		synchronized (PlugRemote.class) {
			if (r == null || key_id != PlugRemote.STB_ID || !(r.stbMatched || r.stbLearned.contains(key_enable))) {
				return r == null ? CLib.RS_NOT_FOUND : CLib.RS_INVALID_PARAM;
			}
			r.lastSent = key_enable;
		}
		return CLib.RS_OK;
	}

	/** Adds a key of its own to the set-top box remote (keyId 0) or renames one; it learns its code as the fixed keys do. */
	@Implementation
	protected static int ClRcModKey(int hd, byte remoteId, byte keyId, String name) {
		PlugRemote r = remote(hd);
		synchronized (PlugRemote.class) {
			com.ixnezo.clib.RcUserKeyInfo k = r == null || remoteId != PlugRemote.STB_ID ? null : keyId == 0 ? new com.ixnezo.clib.RcUserKeyInfo() : r.userKey(keyId);
			if (k == null || name == null || name.isEmpty()) {
				return k == null ? CLib.RS_NOT_FOUND : CLib.RS_INVALID_PARAM;
			}
			if (keyId == 0) {
				k.key_id = r.nextUserKey++;
				r.userKeys.add(k);
			}
			k.name = name;
		}
		remoteChanged(hd);
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClRcDelKey(int hd, byte remoteId, byte keyId) {
		PlugRemote r = remote(hd);
		synchronized (PlugRemote.class) {
			if (r == null || remoteId != PlugRemote.STB_ID || !r.userKeys.remove(r.userKey(keyId))) {
				return CLib.RS_NOT_FOUND;
			}
			r.stbLearned.remove(keyId);
		}
		remoteChanged(hd);
		return CLib.RS_OK;
	}

	/** The name the enhanced plug's remote panel goes by in the home list. */
	@Implementation
	protected static int ClRcChangeName(int hd, String name) {
		PlugRemote r = remote(hd);
		if (r == null || name == null || name.isEmpty()) {
			return r == null ? CLib.RS_NOT_FOUND : CLib.RS_INVALID_PARAM;
		}
		synchronized (PlugRemote.class) {
			r.rcName = name;
		}
		remoteChanged(hd);
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClAcDeleteKey(int hd, byte key_id) {
		PlugRemote r = remote(hd);
		synchronized (PlugRemote.class) {
			if (r == null || !r.keys.remove(r.find(key_id))) {
				return CLib.RS_NOT_FOUND;
			}
		}
		remoteChanged(hd);
		return CLib.RS_OK;
	}

	/* ---------- plug electricity, history, settings and EPlug ---------- */

	/** The vendor publishes firmware for a kind of device, to be fetched from url. */
	public static void offerFirmware(int subType, String version, String date, String notes, String url) {
		synchronized (lock) {
			PlugMeter.offered.put(subType, new String[] { version, date, notes, url });
		}
	}

	/** What a device, a gateway or a sub-device tells of itself: serial and firmware. */
	@Implementation
	protected static com.ixnezo.clib.SlaveStatInfo clLookupSlaveStatInfo(int handle) {
		synchronized (lock) {
			RfGateway.Sub sub = RfGateway.sub(handle);
			Device d = deviceByHandle(handle);
			if (sub != null || (d != null && RfGateway.isGateway(d.subType))) {
				SlaveStatInfo info = new SlaveStatInfo();
				info.sn = sub == null ? d.sn : sub.sn;
				info.slaveHandle = handle;
				info.softVersion = RF_SOFT_VERSION;
				info.hardVersion = RF_SOFT_VERSION;
				info.is_stat_valid = true;
				return info;
			}
			if (d == null) {
				return null;
			}
			com.ixnezo.clib.SlaveStatInfo s = new com.ixnezo.clib.SlaveStatInfo();
			s.is_stat_valid = true;
			s.slaveHandle = handle;
			s.sn = d.sn;
			s.softVersion = PlugMeter.of(d.sn).firmware;
			s.upgradeVersion = s.softVersion;
			s.hardVersion = "1.0";
			s.devSvnVersion = LIB_SVN;
			s.uptime = (int) ((now() - d.booted) / 1000);
			return s;
		}
	}

	/** The device restarts: it reports again, its uptime counted from now. */
	@Implementation
	protected static int ClSlaveReboot(int handle) {
		Device d;
		synchronized (lock) {
			d = deviceByHandle(handle);
			if (d == null || !canControl(d)) {
				return d == null ? CLib.RS_NOT_FOUND : CLib.RS_NOT_LOGIN;
			}
			d.booted = now();
		}
		changed(d, 0);
		return CLib.RS_OK;
	}

	/** The firmware the device runs and, when the vendor offers a newer one, that one. */
	@Implementation
	protected static com.ixnezo.clib.DevStateInfo ClGetDevStateInfo(int handle) {
		synchronized (lock) {
			Device d = deviceByHandle(handle);
			if (d == null) {
				return null;
			}
			PlugMeter m = PlugMeter.of(d.sn);
			String[] newer = m.newer(d.subType);
			com.ixnezo.clib.DevStateInfo s = new com.ixnezo.clib.DevStateInfo();
			s.soft_version = m.firmware;
			String[] w = wifi.get(d.sn);
			s.ap_ssid = w == null ? null : w[0];
			s.ap_passwd = w == null ? null : w[1];
			s.can_update = newer != null;
			s.can_auto_update = newer != null;
			if (newer != null) {
				s.new_version = newer[0];
				s.release_date = newer[1];
				s.release_desc = newer[2];
				s.release_url = newer[3];
			}
			return s;
		}
	}

	/** Asks the vendor for newer firmware; UE_DEV_UPGRADE_READY comes when there is one. */
	@Implementation
	protected static int ClDevUpgradeCheck(int handle, int lang) {
		boolean ready;
		synchronized (lock) {
			Device d = deviceByHandle(handle);
			if (d == null) {
				return CLib.RS_NOT_FOUND;
			}
			ready = PlugMeter.of(d.sn).newer(d.subType) != null;
		}
		if (ready) {
			post(CLib.UE_DEV_UPGRADE_READY, handle, 0);
		}
		return CLib.RS_OK;
	}

	/** The phone hands the device the firmware file it downloaded; the device installs it and runs it. */
	@Implementation
	protected static int ClDevUpdateCli(int hd, String filename) {
		Device d;
		synchronized (lock) {
			d = deviceByHandle(hd);
			if (d == null || !canControl(d)) {
				return d == null ? CLib.RS_NOT_FOUND : CLib.RS_NOT_LOGIN;
			}
			PlugMeter m = PlugMeter.of(d.sn);
			String[] newer = m.newer(d.subType);
			java.io.File file = new java.io.File(filename);
			if (newer == null || !file.isFile() || file.length() == 0 || !newer[3].endsWith("/" + file.getName())) {
				return CLib.RS_INVALID_PARAM;
			}
			m.firmware = newer[0];
		}
		post(CLib.UE_DEV_UPGRADE_NOW_OK, hd, 0);
		changed(d, 0);
		return CLib.RS_OK;
	}

	/** The device answers with the records from startIndex on (count of them) as SAE_DEV_COMM_HISTORY_ITEM. */
	@Implementation
	protected static int ClSaPublicHistoryQuery(int hd, int startIndex, int count) {
		Device d;
		synchronized (lock) {
			d = deviceByHandle(hd);
			if (d == null || !canControl(d)) {
				return d == null ? CLib.RS_NOT_FOUND : CLib.RS_NOT_LOGIN;
			}
			if (count <= 0) {
				return CLib.RS_INVALID_PARAM;
			}
			PlugMeter m = PlugMeter.of(d.sn);
			m.hisFrom = startIndex;
			m.hisCount = count;
		}
		// the home's copy of the device is brought up to date before the answer comes
		changed(d, 0);
		post(CLib.SAE_DEV_COMM_HISTORY_ITEM, d.handle, 0);
		return CLib.RS_OK;
	}

	/** The meter reads the load times value/100 from now on (50 to 150). */
	@Implementation
	protected static int ClCommUdpSetElecAjustValue(int handle, short value) {
		if (value < 50 || value > 150) {
			return CLib.RS_INVALID_PARAM;
		}
		return meter(handle, 0, value, CLib.UE_INFO_MODIFY);
	}

	/** The room thermometer reads value/10 degrees more from now on (-5 to 5 degrees). */
	@Implementation
	protected static int ClCommUdpSetEnvTempAdjustValue(int handle, short value) {
		if (value < -50 || value > 50) {
			return CLib.RS_INVALID_PARAM;
		}
		return meter(handle, 7, value, CLib.UE_INFO_MODIFY);
	}

	/** The device reports its electricity figures as of now. */
	@Implementation
	protected static int ClCommUdpRefreshElecInfo(int handle) {
		return refreshDevice(handle);
	}

	@Implementation
	protected static int ClCommUdpClearElecStatInfo(int handle, int type) {
		return meter(handle, 1, type, CLib.UE_INFO_MODIFY);
	}

	@Implementation
	protected static int ClElecClear(int handle, int type) {
		return meter(handle, 1, type, CLib.UE_INFO_MODIFY);
	}

	@Implementation
	protected static int ClSaAirSetPeakTime(int hd, short start, short last) {
		return meter(hd, 2, start << 16 | last, CLib.SAE_MODIFY_PRICE_OK);
	}

	@Implementation
	protected static int ClSaAirSetValleyTime(int hd, short start, short last) {
		return meter(hd, 3, start << 16 | last, CLib.SAE_MODIFY_PRICE_OK);
	}

	/** An EPlug's peak and valley times (from, minutes), as an air conditioner plug's. */
	@Implementation
	protected static int ClCommUdpSetPeakTime(int handle, int start_minute, int end_minute) {
		return meter(handle, 2, start_minute << 16 | end_minute, CLib.UE_INFO_MODIFY);
	}

	@Implementation
	protected static int ClCommUdpSetValleyTimer(int handle, int start_minute, int end_minute) {
		return meter(handle, 3, start_minute << 16 | end_minute, CLib.UE_INFO_MODIFY);
	}

	/**
	 * what: 0 adjust factor, 1 clear (AirPlug.ELEC_CLEAR_*), 2 peak and 3 valley time
	 * (start << 16 | minutes), 7 room thermometer adjustment.
	 */
	private static int meter(int hd, int what, int value, int okEvent) {
		Device d;
		synchronized (lock) {
			d = deviceByHandle(hd);
			if (d == null || !canControl(d)) {
				return d == null ? CLib.RS_NOT_FOUND : CLib.RS_NOT_LOGIN;
			}
			tick(d);
			PlugMeter m = PlugMeter.of(d.sn);
			PeakTime t = what == 2 ? m.peak : m.valley;
			switch (what) {
			case 0:
				m.adjust = (short) value;
				break;
			case 1:
				if (value == 0 || value == 3) {
					d.periodWh = 0;
					d.periodStart = now();
				}
				if (value == 1 || value == 3) {
					d.lastOnWh = 0;
					d.lastOnAt = now();
				}
				if (value == 2 || value == 3) {
					d.totalWh = 0;
				}
				if (value == 3) {
					java.util.Arrays.fill(d.monthWh, 0);
				}
				break;
			case 2:
			case 3:
				t.begin_minute = value >> 16;
				t.last_minute = value & 0xffff;
				break;
			default:
				m.envAdjust = (short) value;
				break;
			}
		}
		changed(d, okEvent == CLib.UE_INFO_MODIFY ? 0 : okEvent);
		return CLib.RS_OK;
	}

	/* ---------- RF gateway and its sub-devices, thermostat and VRV ---------- */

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

	/** A lamp remote's key (7: all its keys) of the gateway with this handle: its lamps take the state the page sent. */
	@Implementation
	protected static int ClRFLampRmtCtrl(int handle, int bulb_sn, byte bright, RFLightState data) {
		return rfGateway(handle, g -> RfGateway.remoteKey(g, bulb_sn, bright, data));
	}

	/** Sub-devices answer a query with their state. */
	@Implementation
	protected static int ClRFGWDevWorkQuery(int handle, int[] pos_list) {
		return rfChanged(handle, CLib.RS_OK);
	}

	@Implementation
	protected static int ClZhMotorSetState(int hd, byte status) {
		return ClZhMotorSetState(hd, status, false);
	}

	/** A Wi-Fi curtain motor (by its device handle) takes the commands an RF one (ClZhMotor*) takes. */
	@Implementation
	protected static int ClZhclSetStatus(int hd, byte status) {
		return ClZhMotorSetState(hd, status, true);
	}

	/** A curtain motor: 0 opens it all the way, 1 closes it, 3 stops it where it is. */
	private static int ClZhMotorSetState(int hd, byte status, boolean wifi) {
		if (status != 0 && status != 1 && status != 3) {
			return CLib.RS_INVALID_PARAM;
		}
		return curtain(hd, wifi, m -> {
			m.status = status;
			if (status != 3) {
				m.percent = (byte) (status == 0 ? 100 : 0);
			}
		});
	}

	@Implementation
	protected static int ClZhMotorSetLocation(int hd, byte location) {
		return ClZhMotorSetLocation(hd, location, false);
	}

	@Implementation
	protected static int ClZhclSetLocation(int hd, byte location) {
		return ClZhMotorSetLocation(hd, location, true);
	}

	private static int ClZhMotorSetLocation(int hd, byte location, boolean wifi) {
		if (location < 0 || location > 100) {
			return CLib.RS_INVALID_PARAM;
		}
		return curtain(hd, wifi, m -> m.percent = location);
	}

	/** Applies a command to a curtain motor: a gateway's sub-device or, wifi, a Wi-Fi curtain (by its device handle). */
	private static int curtain(int hd, boolean wifi, java.util.function.Consumer<ZhMotorInfo> command) {
		return wifi ? wifiDevice(hd, d -> WifiLamp.change(d.sn, d.subType, ZhMotorInfo.class, command)) : rfChange(hd, ZhMotorInfo.class, command);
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

	/** A door magnet's automatic guard: its auto_on or auto_off, as the info's type tells. */
	@Implementation
	protected static int ClRFCtrlAutoGuard(int hd, RFAutoGuardInfo data_info) {
		if (data_info == null) {
			return CLib.RS_INVALID_PARAM;
		}
		return rfChange(hd, RFDoorMagnetInfo.class, m -> {
			if (data_info.type == 1) {
				m.auto_on = RfGateway.copy(data_info);
			} else {
				m.auto_off = RfGateway.copy(data_info);
			}
		});
	}

	/** Arms (or disarms) every door magnet and body detector of the gateway at once. */
	@Implementation
	protected static int ClRfSetDefenseBatch(int handle, boolean on_defense_all_scene) {
		return rfGateway(handle, g -> {
			for (RfGateway.Sub s : RfGateway.subs(g)) {
				if (s.state instanceof RFDoorMagnetInfo) {
					((RFDoorMagnetInfo) s.state).stat.is_guard = on_defense_all_scene;
				} else if (s.state instanceof HmBodyInfo) {
					((HmBodyInfo) s.state).is_guard = on_defense_all_scene;
				}
			}
			return CLib.RS_OK;
		});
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
		return rfRecorded(handle, rfChange(handle, ScenePanel.class, p -> {
			if (to_set_num >= 1 && to_set_num <= p.keys.length) {
				p.keys[to_set_num - 1].name = new_name;
				p.keys[to_set_num - 1].valid = true;
				RfGateway.record(handle, 5, to_set_num);
			}
		}));
	}

	/** Names key set_type (from 1) of a scene remote. */
	@Implementation
	protected static int ClCpScenePanelSetKey(int handle, byte set_type, String cmd_info) {
		if (cmd_info == null || cmd_info.isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		return rfRecorded(handle, rfChange(handle, CpScenePanel.class, p -> {
			if (set_type >= 1 && set_type <= p.key_num) {
				p.key_conf[set_type - 1].name = cmd_info;
				RfGateway.record(handle, 5, set_type);
			}
		}));
	}

	/** A sub-device's gateway reports it with the page of records asked for, then the records' event follows. */
	private static int rfHistoryItems(int handle) {
		int rs = rfChanged(handle, CLib.RS_OK);
		post(CLib.SAE_RF_DEV_COMM_HISTORY_ITEM, handle, 0);
		return rs;
	}

	/** Once a command went through, the sub-device tells that its history grew (a record type 5: key renamed). */
	private static int rfRecorded(int handle, int rs) {
		if (rs == CLib.RS_OK) {
			post(CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY, handle, 0);
		}
		return rs;
	}

	@Implementation
	protected static int ClZhMotorTypeSet(int hd, byte action, byte position) {
		return ClZhMotorTypeSet(hd, action, position, false);
	}

	@Implementation
	protected static int ClZhclSetType(int hd, byte lock_type, byte status_type) {
		return ClZhMotorTypeSet(hd, lock_type, status_type, true);
	}

	/** Sets how a curtain motor opens (action 0 sideways, 1 up and down) and which pane it drives (0 curtain, 1 screen). */
	private static int ClZhMotorTypeSet(int hd, byte action, byte position, boolean wifi) {
		if (action < 0 || action > 1 || position < 0 || position > 1) {
			return CLib.RS_INVALID_PARAM;
		}
		return curtain(hd, wifi, m -> {
			m.type = action;
			m.index = position;
		});
	}

	@Implementation
	protected static int ClZhMotorBind(int hd, int sn, byte bind_status, byte addr) {
		return ClZhMotorBind(hd, sn, bind_status, addr, false);
	}

	@Implementation
	protected static int ClZhclBind(int hd, int sn, byte bind_status, byte addr) {
		return ClZhMotorBind(hd, sn, bind_status, addr, true);
	}

	/** Pairs a curtain motor with another under one magic number, as pane bind_status (0 curtain, 1 screen) opening as addr. */
	private static int ClZhMotorBind(int hd, int sn, byte bind_status, byte addr, boolean wifi) {
		if (sn <= 0 || bind_status < 0 || bind_status > 1) {
			return CLib.RS_INVALID_PARAM;
		}
		return curtain(hd, wifi, m -> {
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

	/** A Wi-Fi colour lamp keeps a timer (a new one, id 0, or a change of the one with its id) and reports its timers (UE_INFO_MODIFY, on which TimerListActivity redraws). */
	@Implementation
	protected static int ClLEDECtrTimer(int handle, LedeLampTimerInfo timer) {
		return timer == null ? CLib.RS_INVALID_PARAM : wifiDevice(handle, d -> WifiLamp.timer(d.sn, d.subType, timer.id, timer));
	}

	@Implementation
	protected static int ClLEDECtrDeleteTimer(int handle, int timer_id) {
		return wifiDevice(handle, d -> WifiLamp.timer(d.sn, d.subType, timer_id, null));
	}

	/** A Wi-Fi dimmable lamp takes the state the page sent. */
	@Implementation
	protected static int ClYinsuLampCtrl(int hd, RFLightState state) {
		return wifiLamp(hd, state);
	}

	/** A Wi-Fi colour lamp's power-on setting (kept valid, as the lamp reports it once set). */
	@Implementation
	protected static int ClLEDEOnStateConfig(int handle, LedeLedOnStat stat) {
		return stat == null ? CLib.RS_INVALID_PARAM : wifiDevice(handle, d -> WifiLamp.change(d.sn, d.subType, LedeLampInfo.class, l -> {
			l.on_stat = RfGateway.copy(stat);
			l.on_stat.valid = true;
		}));
	}

	/** The device is as it left the factory: its password, and a Wi-Fi lamp's settings, are a new one's. */
	@Implementation
	protected static int ClSetDevRestoreFactory(int hd) {
		return wifiDevice(hd, d -> {
			d.password = FACTORY_PASSWORD;
			WifiLamp.restore(d.sn);
			return CLib.RS_OK;
		});
	}

	private static int wifiLamp(int handle, Object lamp) {
		return wifiDevice(handle, d -> WifiLamp.set(d.sn, d.subType, lamp));
	}

	/** Runs a command on the Wi-Fi device (a lamp, a curtain motor) with this handle and reports the change. */
	private static int wifiDevice(int handle, java.util.function.ToIntFunction<Device> command) {
		Device d;
		int rs;
		synchronized (lock) {
			d = deviceByHandle(handle);
			if (d == null || !canControl(d)) {
				return d == null ? CLib.RS_NOT_FOUND : CLib.RS_NOT_LOGIN;
			}
			rs = command.applyAsInt(d);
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

	@Implementation
	protected static int ClRFGWModeSet(int handle, byte mode, byte param) {
		return rfGateway(handle, g -> RfGateway.setMode(g, mode, param));
	}

	@Implementation
	protected static int ClSetApConfig(int handle, CommApConfig config) {
		return rfGateway(handle, g -> RfGateway.setAp(g, config));
	}

	/** A WAN port of a 3.0 gateway: how it goes out and its addresses or account. */
	@Implementation
	protected static int ClSetWanConfig(int handle, com.ixnezo.clib.WanRequestConfig config) {
		return rfGateway(handle, g -> RfGateway.setWan(g, config));
	}

	/** A 3.0 gateway's smart defence (see RfGateway.lanGuard). */
	@Implementation
	protected static int ClLanuserCtrl(int hd, byte cmd_sub, int set_info) {
		return rfGateway(hd, g -> RfGateway.lanGuard(g, cmd_sub, set_info));
	}

	/** The DHCP server of the gateway's own network. */
	@Implementation
	protected static int ClSetDhcpServerConfig(int handle, com.ixnezo.clib.CommDhcpConfig config) {
		return rfGateway(handle, g -> RfGateway.setDhcp(g, config));
	}

	/** The Wi-Fi a gateway's wireless WAN port joins (as ClResetDevWifi keeps it). */
	@Implementation
	protected static int ClSetSSIDAndPSD(int handle, String ssid, String password) {
		return rfGateway(handle, g -> {
			if (ssid == null || ssid.isEmpty()) {
				return CLib.RS_INVALID_PARAM;
			}
			wifi.put(g, new String[] { ssid, password });
			return CLib.RS_OK;
		});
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
			Device d = deviceByHandle(handle);
			// a thermostat keeps its own timers, a gateway's sub-device its own
			rs = d != null && d.subType == Thermostat.SUB_THERMOSTAT ? Thermostat.putTimer(d.sn, timer) : RfGateway.putTimer(handle, timer);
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
			Device d = deviceByHandle(handle);
			rs = d != null && d.subType == Thermostat.SUB_THERMOSTAT ? RfGateway.delTimer(Thermostat.timers(d.sn), commtimer_id) : RfGateway.delTimer(handle, commtimer_id);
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

	/** Sets a group of the gateway's sub-devices; id 0 makes a new one. */
	@Implementation
	protected static int ClRFGroupSet(int hd, RFDevGroupInfo group) {
		return group == null ? CLib.RS_INVALID_PARAM : rfGateway(hd, g -> RfGateway.setGroup(g, group));
	}

	/** The gateway reports its groups (with their members) again. */
	@Implementation
	protected static int ClRFGroupQuery(int hd, byte group_id) {
		return rfGateway(hd, g -> RfGateway.hasGroup(g, group_id));
	}

	@Implementation
	protected static int ClRFGroupDel(int hd, byte group_id) {
		return rfGateway(hd, g -> RfGateway.delGroup(g, group_id));
	}

	/** The lights of a group of the gateway take the state the page sent. */
	@Implementation
	protected static int ClRFGroupCtrl(RFGroupCtrlParam param) {
		return param == null ? CLib.RS_INVALID_PARAM : rfGateway(param.gw_handle, g -> RfGateway.groupCtrl(g, (byte) param.group_id, param.data));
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

	/* ---------- smart lock and cameras ---------- */

	/** For tests: the id of the account's home (the door-bell cloud's user name for that home). */
	public static int homeId(String account) {
		synchronized (lock) {
			return accounts.get(account).homeId;
		}
	}

	/** The lock's admin password: the answer comes as an event to the lock's handle. */
	@Implementation
	protected static int ClHtlAdminLogin(int hd, String admin_pwd) {
		boolean good;
		synchronized (lock) {
			HutlonLock l = HutlonLock.get(hd);
			if (l == null) {
				return CLib.RS_NOT_FOUND;
			}
			good = l.admin.equals(admin_pwd);
		}
		post(good ? CLib.SAE_HTLLOCK_ADMIN_LOGIN_OK : CLib.SAE_HTLLOCK_ADMIN_LOGIN_FAILED, hd, 0);
		return CLib.RS_OK;
	}

	/** 100 volume, 101 language, 102 open the lock, 103 ask for the last temporary PIN. */
	@Implementation
	protected static int ClHtlSampleCtrl(int hd, byte union_type, int enable) {
		synchronized (lock) {
			HutlonLock l = HutlonLock.get(hd);
			if (l == null) {
				return CLib.RS_NOT_FOUND;
			}
			if (union_type == 100) {
				l.vol = enable;
			} else if (union_type == 101) {
				l.lang = enable;
			} else if (union_type == 102) {
				l.open(HutlonLock.REMOTE_ID, System.currentTimeMillis());
			} else if (union_type != 103) {
				return CLib.RS_INVALID_PARAM;
			}
		}
		int ret = htlDone(hd, union_type == 102 ? CLib.SAE_HTLLOCK_UNLOCK_OK
				: union_type == 103 ? CLib.SAE_HTLLOCK_PIN_REPLY : 0);
		if (union_type == 102) {
			post(CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY, hd, 0);
		}
		return ret;
	}

	@Implementation
	protected static int ClHtlSetPin(int hd, HtlSetPinParam param) {
		synchronized (lock) {
			HutlonLock l = HutlonLock.get(hd);
			if (l == null) {
				return CLib.RS_NOT_FOUND;
			}
			if (param == null || param.pwd == null || !param.pwd.matches("\\d{6}") || param.time == 0 || param.cnt == 0) {
				return CLib.RS_INVALID_PARAM;
			}
			l.pin = RfGateway.copy(param);
		}
		return htlDone(hd, CLib.SAE_HTLLOCK_SET_PIN_OK);
	}

	@Implementation
	protected static int ClHtlUserManageSetName(int hd, HtlUserMangeNameParam param) {
		HtlUserManageStat u = htlUser(hd, param == null ? 0 : param.index);
		if (u == null || param.name == null || param.name.getBytes().length > MAX_NAME_LEN) {
			return htlFailed(hd, CLib.SAE_HTLLOCK_SET_NAME_FAILED);
		}
		synchronized (lock) {
			u.name = param.name;
		}
		return htlDone(hd, CLib.SAE_HTLLOCK_SET_NAME_OK);
	}

	@Implementation
	protected static int ClHtlUserManageSetPic(int hd, HtlUserManagePicParam param) {
		HtlUserManageStat u = htlUser(hd, param == null ? 0 : param.index);
		if (u == null) {
			return htlFailed(hd, CLib.SAE_HTLLOCK_SET_PIC_FAILED);
		}
		synchronized (lock) {
			u.pic_id = param.pic_id;
		}
		return htlDone(hd, CLib.SAE_HTLLOCK_SET_PIC_OK);
	}

	/** Puts the user cindex (a finger, password or card) under the person index. */
	@Implementation
	protected static int ClHtlUserManageSetBind(int hd, HtlUserManageBindParam param) {
		HtlUserManageStat u = htlUser(hd, param == null ? 0 : param.cindex);
		if (u == null || htlUser(hd, param.index) == null) {
			return htlFailed(hd, CLib.SAE_HTLLOCK_SET_BIND_FAILED);
		}
		synchronized (lock) {
			u.pindex = param.index;
		}
		return htlDone(hd, CLib.SAE_HTLLOCK_SET_BIND_OK);
	}

	/** The user cindex stands on its own again. */
	@Implementation
	protected static int ClHtlUserManageSetUnbind(int hd, HtlUserManageBindParam param) {
		HtlUserManageStat u = htlUser(hd, param == null ? 0 : param.cindex);
		if (u == null) {
			return htlFailed(hd, CLib.SAE_HTLLOCK_SET_UNBIND_FAILED);
		}
		synchronized (lock) {
			u.pindex = u.index;
		}
		return htlDone(hd, CLib.SAE_HTLLOCK_SET_UNBIND_OK);
	}

	/** Whether the phone is told when this user (by index) opens the door. */
	@Implementation
	protected static int clHtlUserManagerSetRemind(int hd, boolean on, short time) {
		HtlUserManageStat u = htlUser(hd, time);
		if (u == null) {
			return htlFailed(hd, CLib.SAE_HTLLOCK_SET_REMINDER_ONOFF_FAILED);
		}
		synchronized (lock) {
			u.is_close_stat_reminder = !on;
		}
		return htlDone(hd, CLib.SAE_HTLLOCK_SET_REMINDER_ONOFF_OK);
	}

	/** The low 4 bits name the notice type (1 is all of them), bit 4 turns it on. */
	@Implementation
	protected static int ClHtlNoticeSet(int hd, HtlNoticeParam param) {
		synchronized (lock) {
			HutlonLock l = HutlonLock.get(hd);
			if (l == null) {
				return CLib.RS_NOT_FOUND;
			}
			int type = param.sbit_temp & 0x0f;
			if (type < 1 || type >= l.notices.length) {
				return CLib.RS_INVALID_PARAM;
			}
			l.notices[type] = (param.sbit_temp & 0x10) != 0;
		}
		return htlDone(hd, CLib.SAE_HTLLOCK_SET_INFO_NOTICE_OK);
	}

	/** Asks a lock (or another sub-device of a gateway) for its records from this index on; they come with the next report. */
	@Implementation
	protected static int ClRfCommQueryHistroy(int handle, int op_count) {
		synchronized (lock) {
			HutlonLock l = HutlonLock.get(handle);
			if (l == null && !RfGateway.queryHistory(handle, op_count)) {
				return CLib.RS_NOT_FOUND;
			} else if (l != null) {
				l.queryFrom = op_count;
			}
		}
		return HutlonLock.get(handle) == null ? rfHistoryItems(handle) : htlDone(handle, CLib.SAE_RF_DEV_COMM_HISTORY_ITEM);
	}

	private static HtlUserManageStat htlUser(int hd, int index) {
		synchronized (lock) {
			HutlonLock l = HutlonLock.get(hd);
			return l == null ? null : l.user(index);
		}
	}

	private static int htlFailed(int hd, int event) {
		if (HutlonLock.get(hd) == null) {
			return CLib.RS_NOT_FOUND;
		}
		post(event, hd, CLib.RS_INVALID_PARAM);
		return CLib.RS_OK;
	}

	/** The gateway reports the lock's new state to everyone who sees it, then the lock's event follows. */
	private static int htlDone(int hd, int event) {
		Device gw;
		synchronized (lock) {
			HutlonLock l = HutlonLock.get(hd);
			gw = l == null ? null : devices.get(l.gatewaySn);
		}
		if (gw == null) {
			return CLib.RS_NOT_FOUND;
		}
		changed(gw, 0);
		if (event != 0) {
			post(event, hd, 0);
		}
		return CLib.RS_OK;
	}

	/* EZ camera and video */

	/** The camera starts its stream: the connection is made and its first picture follows. */
	@Implementation
	protected static int ClVideoStart(int hd, int connect_type) {
		synchronized (lock) {
			VideoCamera c = VideoCamera.get(hd);
			if (c == null) {
				return CLib.RS_NOT_FOUND;
			}
			c.streaming = true;
		}
		post(CLib.VE_ESTABLISH, hd, 0);
		post(CLib.VE_GET_PICTURE, hd, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClVideoStop(int hd) {
		synchronized (lock) {
			VideoCamera c = VideoCamera.get(hd);
			if (c == null) {
				return CLib.RS_NOT_FOUND;
			}
			c.streaming = false;
			return CLib.RS_OK;
		}
	}

	@Implementation
	protected static VideoInfo ClVideoGetInfo(int hd, int retryCount) {
		synchronized (lock) {
			VideoCamera c = VideoCamera.get(hd);
			return c == null ? null : c.info();
		}
	}

	/** The last picture of a running stream. */
	@Implementation
	protected static byte[] ClVideoGetPicture(int hd) {
		synchronized (lock) {
			VideoCamera c = VideoCamera.get(hd);
			return c == null || !c.streaming ? null : c.picture();
		}
	}

	/** The head starts to turn: x is 1 left or 2 right, y is 3 up or 4 down (0 for none). */
	@Implementation
	protected static int ClVideoPtzRollStart(int hd, int x, int y) {
		synchronized (lock) {
			VideoCamera c = VideoCamera.get(hd);
			if (c == null || !c.ptz || !c.streaming) {
				return CLib.RS_INVALID_PARAM;
			}
			c.roll = x != 0 ? x : y;
			return CLib.RS_OK;
		}
	}

	/** The head stops where it has turned to, and the picture from there follows. */
	@Implementation
	protected static int ClVideoPtzRollStop(int hd) {
		synchronized (lock) {
			VideoCamera c = VideoCamera.get(hd);
			if (c == null || !c.ptz) {
				return CLib.RS_INVALID_PARAM;
			}
			c.stopRoll();
		}
		post(CLib.VE_GET_PICTURE, hd, 0);
		return CLib.RS_OK;
	}

	/** A swipe on the picture turns the head one step each way it names (x and y as for ClVideoPtzRollStart). */
	@Implementation
	protected static int ClVideoPtzRoll(int hd, int x, int y) {
		synchronized (lock) {
			VideoCamera c = VideoCamera.get(hd);
			if (c == null || !c.ptz || !c.streaming) {
				return CLib.RS_INVALID_PARAM;
			}
			c.roll = x;
			c.stopRoll();
			c.roll = y;
			c.stopRoll();
		}
		post(CLib.VE_GET_PICTURE, hd, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClVideoSetQuality(int hd, int grayscale, int brightscale, int contrastscale, int saturationscale) {
		synchronized (lock) {
			VideoCamera c = VideoCamera.get(hd);
			if (c == null || grayscale < 0 || grayscale > 3) {
				return CLib.RS_INVALID_PARAM;
			}
			c.setQuality(grayscale, brightscale, contrastscale, saturationscale);
			return CLib.RS_OK;
		}
	}

	/** What the running stream carries: its size, frame rate, rate of bytes and viewers. */
	@Implementation
	protected static VideoStat ClVideoGetStat(int hd) {
		synchronized (lock) {
			VideoCamera c = VideoCamera.get(hd);
			return c == null || !c.streaming ? null : c.stat();
		}
	}

	/** The camera's record timer: while on, the camera records to its memory card. */
	@Implementation
	protected static int ClVideoRecTimerTurn(int hd, boolean onoff) {
		synchronized (lock) {
			VideoCamera c = VideoCamera.get(hd);
			if (c == null) {
				return CLib.RS_NOT_FOUND;
			}
			c.record(onoff, (int) (now() / 1000));
			return CLib.RS_OK;
		}
	}

	/** The camera answers with its list of recordings. */
	@Implementation
	protected static int ClQueryVtapList(int handle, int count) {
		synchronized (lock) {
			if (VideoCamera.get(handle) == null) {
				return CLib.RS_NOT_FOUND;
			}
		}
		post(CLib.VE_VTAP_GET_LIST_OK, handle, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static VtapInfo[] ClGetVtapListData(int handle) {
		synchronized (lock) {
			VideoCamera c = VideoCamera.get(handle);
			return c == null ? null : c.recordings((int) (now() / 1000));
		}
	}

	/** Plays the recordings from this time (seconds); the first picture follows. */
	@Implementation
	protected static int ClVtapStart(int handle, int time, int speed) {
		boolean found;
		synchronized (lock) {
			VideoCamera c = VideoCamera.get(handle);
			if (c == null) {
				return CLib.RS_NOT_FOUND;
			}
			found = c.play(time, (int) (now() / 1000));
		}
		post(found ? CLib.VE_GET_PICTURE : CLib.VE_VTAP_SET_POS_FAILED, handle, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static int ClVtapStop(int handle) {
		synchronized (lock) {
			VideoCamera c = VideoCamera.get(handle);
			if (c == null) {
				return CLib.RS_NOT_FOUND;
			}
			c.playAt = -1;
			return CLib.RS_OK;
		}
	}

	@Implementation
	protected static VtapPicture ClVtapGetPicture(int hd) {
		synchronized (lock) {
			VideoCamera c = VideoCamera.get(hd);
			return c == null || c.playAt < 0 ? null : c.playback();
		}
	}

	/* ---------- push ---------- */

	/** Someone switches the air conditioner with its own remote: the plug sees it and reports it (cause 12). */
	public static void useRemote(long sn, boolean on) {
		Device d;
		synchronized (lock) {
			d = devices.get(sn);
			tick(d);
			switchDevice(d, on, now(), 12);
		}
		changed(d, 0);
	}

	/* ---------- the state behind the natives ---------- */

	/** The wall clock that the app's pages read, moved on as Robolectric's clock runs since the home's reset. */
	private static long now() {
		return wallAtReset + ShadowSystem.currentTimeMillis() - clockAtReset;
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
			d.booted = d.created;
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
				s.account = accounts.get(s.username);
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
		return community(LinkageHome.own(a));
	}

	/** What the device reports, with the locks paired to it when it is a gateway. */
	private static DevInfo devInfo(Device d) {
		return HutlonLock.attach(deviceInfo(d));
	}

	/** What the device reports now: its type, state, timers, electricity and history. */
	private static DevInfo deviceInfo(Device d) {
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
		VideoCamera.attach(dev);
		HutlonLock.attach(dev);
		dev.isLanDev = d.onLan;
		dev.has_recv_flag_pkt = dev.is_support_la = true;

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
			PlugMeter.of(d.sn).fill(dev, stat);
			ei.elec_days_info = PlugMeter.of(d.sn).days();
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
		p.wind_direct = d.windDirect;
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
		share(d, p);
		PlugRemote.of(d.sn).fill(d.handle, d.extType, p);
		dev.airPlug = p;
		PlugMeter.of(d.sn).fill(dev, stat);
		p.room_temp_line = PlugMeter.roomLine(d, now());
		p.elec_days_info = PlugMeter.of(d.sn).days();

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
		udp.is_support_dev_err_info = true;
		udp.dev_err_info = DevicePush.info(d.sn);
		udp.is_support_dev_history = true;
		PlugMeter.of(d.sn).reply(his);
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
		PlugMeter.of(d.sn).addToday(wh);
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
		DevicePush.raise(d.sn, cause, on, d.mode, d.temp);
	}

	private static void addHistory(Device d, long now, int cause) {
		AirPlugHistoryItem h = new AirPlugHistoryItem();
		h.sn = d.sn;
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
		if (DevicePush.unsent(d.sn)) {
			post(CLib.COMMON_UE_DEV_ERR_PUSH_MSG, d.handle, 0);
		}
	}

	/** what: 1 on/off, 2 temperature, 3 mode, 4 wind, 5 wind direction. */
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
		}
		// an air conditioner whose code set the plug has not matched takes no command
		if (!d.isEplug() && PlugRemote.noCode(d.sn)) {
			post(CLib.SAE_AIR_CTRL_NOT_MATCH, hd, 0);
			return CLib.RS_OK;
		}
		synchronized (lock) {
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
			case 4:
				d.wind = (byte) value;
				break;
			default:
				d.windDirect = (byte) value;
				break;
			}
		}
		changed(d, okEvent);
		return CLib.RS_OK;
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
