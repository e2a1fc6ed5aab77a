// Stand-in for the vendor's advert server: answers GetAdvImg's request from the adverts it holds and serves their images;
// it also stands in for the vendor's data store, which keeps the files the app uploads (the diagnosis log).
package com.galmevo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertServer {
	private final HttpServer server;
	private final List<byte[]> images = new ArrayList<byte[]>();
	private final List<String> webUrls = new ArrayList<String>();
	private int version;
	private byte[] upload;

	public AdvertServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/cgi-bin/i8_advert", this::answerAdverts);
		server.createContext("/adv/", this::answerImage);
		server.createContext("/InternalApi/App/DataStore", this::answerUpload);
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

	/** The file last posted to the data store, or null. */
	public synchronized byte[] lastUpload() {
		return upload;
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

	/** Keeps the one file of the multipart post: from the part's blank line to the closing boundary. */
	private void answerUpload(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1; ) {
			body.write(buf, 0, n);
		}
		String text = new String(body.toByteArray(), "ISO-8859-1");
		int from = text.indexOf("\r\n\r\n") + 4;
		int to = text.lastIndexOf("\r\n\r\n--");
		if (from < 4 || to < from) {
			send(ex, 200, "{\"result\":\"false\"}".getBytes("UTF-8"));
			return;
		}
		synchronized (this) {
			upload = Arrays.copyOfRange(body.toByteArray(), from, to);
		}
		send(ex, 200, ("{\"result\":\"true\",\"timeStamp\":" + System.currentTimeMillis() + "}").getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
