// Stand-in for the vendor's advert server: answers GetAdvImg's request from the adverts it holds and serves their images, and serves the firmware files the vendor publishes.
package com.galmevo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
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
	private final Map<String, byte[]> firmware = new HashMap<String, byte[]>();

	public AdvertServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/cgi-bin/i8_advert", this::answerAdverts);
		server.createContext("/adv/", this::answerImage);
		server.createContext("/fw/", this::answerFirmware);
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

	/** Publishes a firmware file; returns its address. */
	public synchronized String addFirmware(String name, byte[] image) {
		firmware.put(name, image);
		return url() + "/fw/" + name;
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

	private void answerFirmware(HttpExchange ex) throws IOException {
		byte[] body;
		synchronized (this) {
			body = firmware.get(ex.getRequestURI().getPath().substring("/fw/".length()));
		}
		send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body);
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
