// Stand-in for the door-bell camera SDK (com.eques): a user session against an in-memory door-bell cloud; answers go to the ICVSSListener.
package com.eques.icvss.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class ICVSSUserInstance {
	/** Answer code of a request that the cloud carried out. */
	public static final int CODE_OK = 4000;
	/** Answer code of a request about a door-bell the user does not have. */
	public static final int CODE_NO_DEVICE = 4404;
	/** Answer code of a request made before login. */
	public static final int CODE_NOT_LOGGED_IN = 4401;

	/** How long a configured door-bell takes to ask to be added. */
	private static final long JOIN_DELAY_MS = 1000;

	/** The cloud: each user's door-bells by bid; alarms and rings by bid; add requests by reqId. */
	private static final Map<String, LinkedHashMap<String, Device>> USERS = new HashMap<String, LinkedHashMap<String, Device>>();
	private static final Map<String, List<Alarm>> ALARMS = new HashMap<String, List<Alarm>>();
	private static final Map<String, List<Ring>> RINGS = new HashMap<String, List<Ring>>();
	private static final Map<String, Device> PENDING = new HashMap<String, Device>();

	private final ICVSSListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String user;
	/** Where the cloud keeps the door-bells' pictures (the app's files once a session logged in). */
	private static File files;

	/** A door-bell already in this user's account (added on another phone); returns its bid. */
	public static String addDevice(String userName) {
		Device d = newDevice(5);
		synchronized (USERS) {
			if (!USERS.containsKey(userName)) {
				USERS.put(userName, new LinkedHashMap<String, Device>());
			}
			USERS.get(userName).put(d.bid, d);
		}
		return d.bid;
	}

	/** The door-bell's battery runs down to this level (percent). */
	public static void setBattery(String bid, int level) {
		synchronized (USERS) {
			anyDevice(bid).battery = level;
		}
	}

	/** The vendor offers the door-bell newer firmware, which the user is asked to install (remoteupg 2). */
	public static void offerFirmware(String bid) {
		synchronized (USERS) {
			anyDevice(bid).remoteupg = 2;
		}
	}

	private static Device anyDevice(String bid) {
		for (LinkedHashMap<String, Device> devices : USERS.values()) {
			if (devices.containsKey(bid)) {
				return devices.get(bid);
			}
		}
		throw new IllegalArgumentException("no door-bell " + bid);
	}

	/** A visitor rings the door-bell: the cloud keeps the ring and the picture the door-bell took; returns its fid. */
	public static String ring(String bid) {
		Ring r = new Ring();
		r.fid = UUID.randomUUID().toString().replace("-", "");
		r.time = System.currentTimeMillis();
		synchronized (USERS) {
			if (!RINGS.containsKey(bid)) {
				RINGS.put(bid, new ArrayList<Ring>());
			}
			RINGS.get(bid).add(r);
		}
		writePicture(storedFile(bid, r.fid + ".jpg"));
		return r.fid;
	}

	/** The door-bell's motion sensor sees someone: the cloud keeps the alarm (type 3, one picture); returns its aid. */
	public static String alarm(String bid) {
		return alarm(bid, 0);
	}

	/** As alarm(bid), this many days ago. */
	public static String alarm(String bid, int daysAgo) {
		Alarm a = new Alarm();
		a.aid = UUID.randomUUID().toString().replace("-", "");
		a.fid = UUID.randomUUID().toString().replace("-", "");
		a.pvid = UUID.randomUUID().toString().replace("-", "");
		a.time = System.currentTimeMillis() - daysAgo * 86400000L;
		a.type = 3;
		synchronized (USERS) {
			if (!ALARMS.containsKey(bid)) {
				ALARMS.put(bid, new ArrayList<Alarm>());
			}
			ALARMS.get(bid).add(a);
		}
		writePicture(storedFile(bid, a.pvid + ".jpg"));
		writePicture(storedFile(bid, a.fid + ".zip"));
		return a.aid;
	}

	/** A picture as a door-bell's camera takes one: a grey scene with the sensor's grain, as a JPEG. */
	private static void writePicture(File file) {
		java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(640, 480,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.util.Random grain = new java.util.Random(file.getName().hashCode());
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int x = 0; x < picture.getWidth(); x++) {
				int v = 96 + grain.nextInt(64);
				picture.setRGB(x, y, v << 16 | v << 8 | v);
			}
		}
		try {
			file.getParentFile().mkdirs();
			javax.imageio.ImageIO.write(picture, "jpg", file);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Device newDevice(int role) {
		Device d = new Device();
		d.bid = UUID.randomUUID().toString().replace("-", "");
		d.uid = UUID.randomUUID().toString().replace("-", "");
		d.name = d.bid.substring(0, 12).toUpperCase();
		d.role = role;
		return d;
	}

	public ICVSSUserInstance(ICVSSListener listener) {
		this.listener = listener;
	}

	public void equesLogin(Context context, String server, String userName, String token, String appKey) {
		synchronized (USERS) {
			user = userName;
			if (userName != null && !USERS.containsKey(userName)) {
				USERS.put(userName, new LinkedHashMap<String, Device>());
			}
		}
		files = new File(context.getFilesDir(), "eques_cloud");
		JSONObject msg = message("login");
		msg.put("code", userName == null ? CODE_NOT_LOGGED_IN : CODE_OK);
		send(msg);
	}

	public void equesUserLogOut(boolean clear) {
		synchronized (USERS) {
			user = null;
		}
	}

	public void equesGetDeviceList() {
		JSONObject msg = message("bdylist");
		JSONArray bdys = new JSONArray();
		JSONArray onlines = new JSONArray();
		synchronized (USERS) {
			for (Device d : devices()) {
				JSONObject bdy = new JSONObject();
				bdy.put("bid", d.bid);
				bdy.put("name", d.name);
				bdy.put("nick", d.nick);
				bdy.put("role", d.role);
				bdys.add(bdy);
				if (d.status == 1) {
					JSONObject online = new JSONObject();
					online.put("bid", d.bid);
					online.put("uid", d.uid);
					online.put("nick", d.nick);
					online.put("status", d.status);
					online.put("remoteupg", d.remoteupg);
					onlines.add(online);
				}
			}
		}
		msg.put("bdylist", bdys);
		msg.put("onlines", onlines);
		send(msg);
	}

	public void equesDevInfo(String uid, int type) {
		Device d = byUid(uid);
		if (d == null) {
			return;
		}
		JSONObject msg = message("devinfo");
		synchronized (USERS) {
			msg.put("from", d.bid);
			msg.put("alarm_enable", d.alarmEnable);
			msg.put("battery_level", d.battery);
			msg.put("wifi_level", d.wifi);
			msg.put("db_light_enable", String.valueOf(d.dbLight));
			msg.put("doorbell_ring", d.doorbellRing);
			msg.put("sw_version", d.swVersion);
			msg.put("wifi_config", d.wifiConfig);
		}
		send(msg);
	}

	public void equesGetDevicePirInfo(String uid) {
		Device d = byUid(uid);
		if (d != null) {
			send(pirMessage("pirinfo", d));
		}
	}

	public void equesSetDevicePirInfo(String bid, int senseTime, int sensitivity, int ringtone, int volume,
			int captureNum, int format, int interval) {
		Device d = byBid(bid);
		if (d == null) {
			return;
		}
		synchronized (USERS) {
			d.senseTime = senseTime;
			d.sensitivity = sensitivity;
			d.ringtone = ringtone;
			d.volume = volume;
			d.captureNum = captureNum;
			d.format = format;
		}
		send(pirMessage("setpir", d));
	}

	public void equesSetPirEnable(String bid, int enable) {
		set(bid, "alarmenable", d -> d.alarmEnable = enable);
	}

	public void equesSetDoorbellLight(String bid, int enable) {
		set(bid, "dblight", d -> d.dbLight = enable);
	}

	public void equesSetDoorbellRingtone(String bid, int ring) {
		set(bid, "ringtone", d -> d.doorbellRing = ring);
	}

	/** Changes one setting of the user's door-bell; the answer tells whether it had the door-bell. */
	private void set(String bid, String method, Consumer<Device> change) {
		Device d = byBid(bid);
		if (d != null) {
			synchronized (USERS) {
				change.accept(d);
			}
		}
		send(result(method, bid, d != null));
	}

	public void equesRestartDevice(String bid) {
		send(result("restart", bid, byBid(bid) != null));
	}

	public void equesSetDeviceNick(String bid, String nick) {
		Device d = byBid(bid);
		if (d != null) {
			synchronized (USERS) {
				d.nick = nick;
			}
		}
		JSONObject msg = message("nick");
		msg.put("bid", bid);
		msg.put("code", d != null ? CODE_OK : CODE_NO_DEVICE);
		send(msg);
		if (d != null) {
			equesGetDeviceList();
		}
	}

	public void equesDelDevice(String bid) {
		Device removed;
		synchronized (USERS) {
			LinkedHashMap<String, Device> devices = user == null ? null : USERS.get(user);
			removed = devices == null ? null : devices.remove(bid);
		}
		if (removed == null) {
			return;
		}
		JSONObject msg = message("bdyremoved");
		msg.put("bid", bid);
		send(msg);
		equesGetDeviceList();
	}

	/**
	 * 0: upgrade failed, 1: already the newest, 2: upgrading, 3: battery below 30%.
	 * An upgrade brings the door-bell to the newest firmware.
	 */
	public void equesUpgradeDevice(String uid) {
		Device d = byUid(uid);
		int result;
		synchronized (USERS) {
			if (d == null) {
				result = 0;
			} else if (d.remoteupg == 0) {
				result = 1;
			} else if (d.battery < 30) {
				result = 3;
			} else {
				d.remoteupg = 0;
				d.swVersion = String.valueOf(Integer.parseInt(d.swVersion) + 1);
				result = 2;
			}
		}
		JSONObject msg = message("upgrade");
		msg.put("result", String.valueOf(result));
		send(msg);
	}

	/** Alarms of one door-bell from startTime to endTime (0: now), newest first, at most limit. */
	public void equesGetAlarmMessageList(String bid, long startTime, long endTime, int limit) {
		JSONArray alarms = new JSONArray();
		synchronized (USERS) {
			List<Alarm> list = byBid(bid) == null ? null : ALARMS.get(bid);
			for (int i = list == null ? -1 : list.size() - 1; i >= 0 && alarms.size() < limit; i--) {
				Alarm a = list.get(i);
				if (a.time >= startTime && (endTime == 0 || a.time <= endTime)) {
					JSONObject o = new JSONObject();
					o.put("aid", a.aid);
					o.put("bid", bid);
					o.put("fid", singleton(a.fid));
					o.put("pvid", singleton(a.pvid));
					o.put("time", a.time);
					o.put("type", a.type);
					alarms.add(o);
				}
			}
		}
		JSONObject msg = message("alarmlist");
		msg.put("max", alarms.size());
		msg.put("alarms", alarms);
		send(msg);
	}

	/** type 0 deletes the given aids, type 2 every alarm of the door-bell. */
	public void equesDelAlarmMessage(String bid, String[] aids, int type) {
		boolean ok;
		synchronized (USERS) {
			List<Alarm> list = ALARMS.get(bid);
			ok = byBid(bid) != null;
			for (Iterator<Alarm> it = list == null ? null : list.iterator(); ok && it != null && it.hasNext();) {
				Alarm a = it.next();
				if (type == 2 || contains(aids, a.aid)) {
					it.remove();
				}
			}
		}
		JSONObject msg = message("alarmdel");
		msg.put("code", ok ? CODE_OK : CODE_NO_DEVICE);
		send(msg);
	}

	public void equesGetRingRecordList(String bid, long startTime, long endTime, int limit) {
		JSONArray rings = new JSONArray();
		synchronized (USERS) {
			List<Ring> list = byBid(bid) == null ? null : RINGS.get(bid);
			for (int i = list == null ? -1 : list.size() - 1; i >= 0 && rings.size() < limit; i--) {
				Ring r = list.get(i);
				if (r.time >= startTime && (endTime == 0 || r.time <= endTime)) {
					JSONObject o = new JSONObject();
					o.put("fid", r.fid);
					o.put("ringtime", r.time);
					rings.add(o);
				}
			}
		}
		JSONObject msg = message("ringlist");
		msg.put("max", rings.size());
		msg.put("rings", rings);
		send(msg);
	}

	/** type 0 deletes the rings of the given fids, type 2 every ring of the door-bell. */
	public void equesDelRingRecord(String bid, String[] fids, int type) {
		boolean ok;
		synchronized (USERS) {
			List<Ring> list = RINGS.get(bid);
			ok = byBid(bid) != null;
			for (Iterator<Ring> it = list == null ? null : list.iterator(); ok && it != null && it.hasNext();) {
				if (type == 2 || contains(fids, it.next().fid)) {
					it.remove();
				}
			}
		}
		JSONObject msg = message("ringdel");
		msg.put("code", ok ? CODE_OK : CODE_NO_DEVICE);
		send(msg);
	}

	public URL equesGetAlarmFileUrl(String fid, String bid) {
		return fileUrl(bid, fid + ".zip");
	}

	public URL equesGetThumbUrl(String pvid, String bid) {
		return fileUrl(bid, pvid + ".jpg");
	}

	public URL equesGetRingPictureUrl(String fid, String bid) {
		return fileUrl(bid, fid + ".jpg");
	}

	/**
	 * The QR code that a door-bell reads to join the Wi-Fi (drawn as a plain placeholder). The
	 * door-bell that reads it then asks to be added to the user's account.
	 */
	public Bitmap equesCreateQrcode(String ssid, String password, String appKey, String userName, int type, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		int cell = Math.max(size / 7, 1);
		canvas.drawRect(0, 0, cell * 2, cell * 2, paint);
		canvas.drawRect(size - cell * 2, 0, size, cell * 2, paint);
		canvas.drawRect(0, size - cell * 2, cell * 2, size, paint);

		final Device d = newDevice(type);
		d.wifiConfig = ssid;
		final String reqId = UUID.randomUUID().toString();
		synchronized (USERS) {
			PENDING.put(reqId, d);
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				JSONObject msg = message("addreq");
				msg.put("reqId", reqId);
				msg.put("bid", d.bid);
				send(msg);
			}
		}, JOIN_DELAY_MS);
		return bitmap;
	}

	/** accept 1 adds the asking door-bell to the user's account. */
	public void equesAckAddResponse(String reqId, int accept) {
		Device d;
		synchronized (USERS) {
			d = PENDING.remove(reqId);
			LinkedHashMap<String, Device> devices = user == null ? null : USERS.get(user);
			if (d != null && accept == 1 && devices != null) {
				devices.put(d.bid, d);
			} else {
				d = null;
			}
		}
		JSONObject msg = message("addresult");
		msg.put("result", String.valueOf(d != null ? CODE_OK : CODE_NO_DEVICE));
		if (d != null) {
			JSONObject added = new JSONObject();
			added.put("bid", d.bid);
			added.put("name", d.name);
			added.put("role", d.role);
			msg.put("added_bdy", added);
		}
		send(msg);
		if (d != null) {
			JSONObject st = message("devst");
			st.put("bid", d.bid);
			st.put("status", String.valueOf(d.status));
			send(st);
			equesGetDeviceList();
		}
	}

	private JSONObject message(String method) {
		JSONObject msg = new JSONObject();
		msg.put("method", method);
		return msg;
	}

	private JSONObject pirMessage(String method, Device d) {
		JSONObject msg = message(method);
		synchronized (USERS) {
			msg.put("from", d.bid);
			msg.put("sense_time", d.senseTime);
			msg.put("sense_sensitivity", d.sensitivity);
			msg.put("ringtone", d.ringtone);
			msg.put("volume", d.volume);
			msg.put("capture_num", d.captureNum);
			msg.put("format", d.format);
		}
		return msg;
	}

	private JSONObject result(String method, String bid, boolean ok) {
		JSONObject msg = message(method);
		msg.put("from", bid);
		msg.put("result", ok ? 1 : 0);
		return msg;
	}

	private void send(JSONObject msg) {
		if (listener == null) {
			return;
		}
		try {
			listener.onMessageResponse(new org.json.JSONObject(msg.toJSONString()));
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private List<Device> devices() {
		LinkedHashMap<String, Device> devices = user == null ? null : USERS.get(user);
		return devices == null ? new ArrayList<Device>() : new ArrayList<Device>(devices.values());
	}

	private Device byBid(String bid) {
		synchronized (USERS) {
			LinkedHashMap<String, Device> devices = user == null ? null : USERS.get(user);
			return devices == null || bid == null ? null : devices.get(bid);
		}
	}

	private Device byUid(String uid) {
		synchronized (USERS) {
			for (Device d : devices()) {
				if (d.uid.equals(uid)) {
					return d;
				}
			}
			return null;
		}
	}

	/**
	 * Where a door-bell's file is published: on the cloud's file host that the setting eques.server
	 * points at, else the file itself.
	 */
	private static URL fileUrl(String bid, String name) {
		String server = System.getProperty("eques.server");
		try {
			return server != null ? new URL(server + "/" + bid + "/" + name) : storedFile(bid, name).toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The cloud's copy of a door-bell's file. */
	public static File storedFile(String bid, String name) {
		File base = files != null ? files : new File(System.getProperty("java.io.tmpdir"), "eques_cloud");
		return new File(new File(base, String.valueOf(bid)), String.valueOf(name));
	}

	private static List<String> singleton(String s) {
		List<String> list = new ArrayList<String>();
		list.add(s);
		return list;
	}

	private static boolean contains(String[] values, String value) {
		for (int i = 0; values != null && i < values.length; i++) {
			if (values[i] != null && values[i].equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static class Device {
		String bid;
		String uid;
		String name;
		String nick;
		int role;
		int status = 1;
		int remoteupg;
		int battery = 100;
		int wifi = 4;
		int alarmEnable;
		int dbLight = 1;
		int doorbellRing;
		String swVersion = "100";
		String wifiConfig;
		int senseTime;
		int sensitivity;
		int ringtone;
		int volume;
		int captureNum = 1;
		int format;
	}

	private static class Alarm {
		String aid;
		String fid;
		String pvid;
		long time;
		int type;
	}

	private static class Ring {
		String fid;
		long time;
	}
}
