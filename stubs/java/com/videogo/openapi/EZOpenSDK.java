// Stand-in for the EZ camera SDK (com.videogo): asks the EZ open API (open.ys7.com, or the host that
// the system property airplug.server names) for the cameras of the access token it holds.
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class EZOpenSDK {
	/** The SDK's code for a call made without a valid access token. */
	public static final int ERROR_NO_TOKEN = 400002;
	/** The SDK's code for a request that did not reach the server. */
	public static final int ERROR_NETWORK = 120006;

	private static final EZOpenSDK INSTANCE = new EZOpenSDK();
	private String accessToken;

	public static EZOpenSDK getInstance() {
		return INSTANCE;
	}

	public synchronized void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public synchronized void logout() {
		accessToken = null;
	}

	/** One page of the token's cameras; pageIndex counts from 0. Blocks: not for the main thread. */
	public List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
		String token;
		synchronized (this) {
			token = accessToken;
		}
		if (token == null || token.length() == 0) {
			throw new BaseException("no access token", ERROR_NO_TOKEN);
		}
		try {
			String body = "accessToken=" + URLEncoder.encode(token, "UTF-8") + "&pageStart=" + pageIndex
					+ "&pageSize=" + pageSize;
			JSONObject reply = new JSONObject(post("/api/lapp/device/list", body));
			if (!"200".equals(reply.optString("code"))) {
				throw new BaseException(reply.optString("msg"), Integer.parseInt(reply.optString("code", "0")));
			}
			JSONArray data = reply.getJSONArray("data");
			List<EZDeviceInfo> page = new ArrayList<EZDeviceInfo>();
			for (int i = pageIndex * pageSize; i < data.length() && page.size() < pageSize; i++) {
				JSONObject o = data.getJSONObject(i);
				EZDeviceInfo info = new EZDeviceInfo();
				info.setDeviceSerial(o.getString("deviceSerial"));
				info.setDeviceName(o.optString("deviceName"));
				info.setStatus(o.optInt("status"));
				page.add(info);
			}
			return page;
		} catch (IOException | JSONException e) {
			throw new BaseException(String.valueOf(e.getMessage()), ERROR_NETWORK);
		}
	}

	private static String post(String path, String body) throws IOException {
		URL url = new URL(System.getProperty("airplug.server", "https://open.ys7.com") + path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
