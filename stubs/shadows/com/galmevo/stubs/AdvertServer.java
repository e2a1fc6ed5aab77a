// Stand-in for the vendor's servers: answers GetAdvImg's request from the adverts it holds and serves their images, the files
// and firmware it is given, the app-upgrade check, the QR log-in and the data store that keeps the files the app uploads.
package com.galmevo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertServer {
	private final HttpServer server;
	private final List<byte[]> images = new ArrayList<byte[]>();
	private final List<String> webUrls = new ArrayList<String>();
	private int version;
	private String appVersion;
	private byte[] apk;
	private final java.util.Map<String, Boolean> qrLogins = new java.util.HashMap<String, Boolean>();
	private final java.util.Map<String, byte[]> files = new java.util.HashMap<String, byte[]>();
	private byte[] upload;
	private final Map<String, byte[]> firmware = new HashMap<String, byte[]>();
	private final EzCloud ez = new EzCloud();

	public AdvertServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/cgi-bin/i8_advert", this::answerAdverts);
		server.createContext("/adv/", this::answerImage);
		server.createContext("/PHPproject/Home/Appfun/app_upgrade", this::answerUpgrade);
		server.createContext("/app/", this::answerApk);
		server.createContext("/qrlogin", this::answerQrLogin);
		server.createContext("/files/", ex -> answerStored(ex, files, "/files/"));
		server.createContext("/InternalApi/App/DataStore", this::answerUpload);
		server.createContext("/fw/", ex -> answerStored(ex, firmware, "/fw/"));
		server.createContext("/api/lapp/", this::answerEz);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized void addAdvert(byte[] image, String webUrl) {
		images.add(image);
		webUrls.add(webUrl);
		version++;
	}

	/** A new app version the upgrade server offers, and its package. */
	public synchronized void setNewApp(String version, byte[] body) {
		appVersion = version;
		apk = body;
	}

	/** The vendor's upgrade server: GetNewAppData's request gets the newest version for this app, or none. */
	private synchronized void answerUpgrade(HttpExchange ex) throws IOException {
		try {
			JSONObject o = new JSONObject().put("result", 0).put("msg", "");
			if (appVersion != null) {
				o.put("version", appVersion).put("downpath", url() + "/app/airplug." + appVersion + ".apk")
						.put("pkt_length", String.valueOf(apk.length));
			}
			send(ex, 200, o.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			send(ex, 500, new byte[0]);
		}
	}

	private void answerApk(HttpExchange ex) throws IOException {
		byte[] body;
		synchronized (this) {
			body = appVersion != null && ex.getRequestURI().getPath().equals("/app/airplug." + appVersion + ".apk") ? apk : null;
		}
		send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body);
	}

	/** A file the vendor publishes (e.g. linkage rule templates); returns its URL. */
	public synchronized String putFile(String name, byte[] body) {
		files.put(name, body);
		return url() + "/files/" + name;
	}

	/** A file it keeps under this path (the files it is given, the firmware), or 404. */
	private void answerStored(HttpExchange ex, Map<String, byte[]> store, String path) throws IOException {
		byte[] body;
		synchronized (this) {
			body = store.get(ex.getRequestURI().getPath().substring(path.length()));
		}
		send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body);
	}

	/** A QR log-in that a web page waits for, by the key its code carries. */
	public synchronized void addQrLogin(String key) {
		qrLogins.put(key, false);
	}

	public synchronized boolean isQrLoginConfirmed(String key) {
		return Boolean.TRUE.equals(qrLogins.get(key));
	}

	/** The vendor's QR log-in server: the phone confirms (result=ok) a waiting key; an unknown key is overdue (25). */
	private synchronized void answerQrLogin(HttpExchange ex) throws IOException {
		String query = "&" + ex.getRequestURI().getQuery() + "&";
		String key = query.replaceAll(".*&KEY=([^&]*)&.*", "$1");
		boolean known = qrLogins.containsKey(key) && !qrLogins.get(key);
		if (known) {
			qrLogins.put(key, query.contains("&result=ok&"));
		}
		send(ex, 200, ("{\"code\":" + (known ? 0 : 25) + "}").getBytes("UTF-8"));
	}

	/** The file last posted to the data store, or null. */
	public synchronized byte[] lastUpload() {
		return upload;
	}

	/** Publishes a firmware file; returns its address. */
	public synchronized String addFirmware(String name, byte[] image) {
		firmware.put(name, image);
		return url() + "/fw/" + name;
	}

	/** The EZ camera open API that this server also answers. */
	public EzCloud ez() {
		return ez;
	}

	/** The EZ open API: a form posted to one of its paths gets the cloud's JSON reply. */
	private void answerEz(HttpExchange ex) throws IOException {
		java.util.Map<String, String> form = new java.util.HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		try {
			send(ex, 200, ez.answer(ex.getRequestURI().getPath(), form).toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			send(ex, 500, new byte[0]);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void answerAdverts(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getQuery();
		String language = query != null && query.contains("language=english") ? "english" : "chinese";
		try {
			JSONArray list = new JSONArray();
			for (int i = 0; i < images.size(); i++) {
				list.put(new JSONObject().put("ad_imgpath", "adv_" + version + "_" + i + ".png")
						.put("ad_linkurl", url() + "/adv/" + i).put("ad_page_url", webUrls.get(i)));
			}
			JSONObject o = new JSONObject().put("result", 0).put("version", version).put("checktime", 3600)
					.put("count", images.size()).put("ad_is_enable", images.isEmpty() ? 0 : 1)
					.put("ad_showtime", 3).put("animation", 0).put("language", language)
					.put("advlist", list);
			send(ex, 200, o.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			send(ex, 500, new byte[0]);
		}
	}

	private void answerImage(HttpExchange ex) throws IOException {
		byte[] body = null;
		synchronized (this) {
			try {
				int i = Integer.parseInt(ex.getRequestURI().getPath().substring("/adv/".length()));
				body = i >= 0 && i < images.size() ? images.get(i) : null;
			} catch (NumberFormatException e) {
			}
		}
		send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body);
	}

	/** Keeps the one file of the multipart post: from the part's blank line to the line break before the closing boundary. */
	private void answerUpload(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String text = new String(body, "ISO-8859-1");
		int from = text.indexOf("\r\n\r\n") + 4;
		int to = text.lastIndexOf("\r\n--");
		if (from < 4 || to < from) {
			send(ex, 200, "{\"result\":\"false\"}".getBytes("UTF-8"));
			return;
		}
		synchronized (this) {
			upload = Arrays.copyOfRange(body, from, to);
		}
		send(ex, 200, ("{\"result\":\"true\",\"timeStamp\":" + System.currentTimeMillis() + "}").getBytes("UTF-8"));
	}

	static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
