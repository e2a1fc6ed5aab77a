/*
 * Blocking HTTP helpers that return the response body decoded as UTF-8. doGet turns any I/O error
 * into "", while doPost1 form-encodes a map and lets IOException reach the caller. Both use a
 * 10-second connect and read timeout, read the body through read(), and disconnect in finally.
 * Being blocking, they must not run on Android's main thread.
 */
package com.galmevo.rf.hutlon.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP requests that return the answer's body as text.
 */
public class NetworkUtil {
	private static final int TIMEOUT_MS = 10000;

	/**
	 * GET; returns "" when the request fails.
	 */
	public static String doGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// getInputStream throws for 4xx and 5xx answers, so those also come back as "".
			return read(conn.getInputStream());
		} catch (IOException e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * POST of the params as a form; network errors go to the caller.
	 */
	public static String doPost1(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		// Pairs follow the map's iteration order; {a:"x y", b:null} becomes a=x+y&b= since null
		// values are sent empty.
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			// The body must be written and closed before getInputStream, which sends the request
			// and waits for the answer.
			out.close();
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream; with a 4096-byte buffer it never returns
			// 0, so > 0 stops only at the end.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// Bytes are collected before decoding once, so a UTF-8 character split across two
			// reads is not broken.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
