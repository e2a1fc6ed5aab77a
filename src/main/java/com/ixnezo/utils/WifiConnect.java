package com.ixnezo.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.util.List;

/** The phone's Wi-Fi: state, current network, its band and security, and the hotspot used for pairing. */
public class WifiConnect {
	private final WifiManager wifiManager;
	private int savedNetworkId = -1;

	public WifiConnect(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** One of WifiManager.WIFI_STATE_* (3: enabled). */
	public int checkState() {
		return wifiManager.getWifiState();
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	/** The connected network's name without quotes, null when there is none. */
	public String getSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
			return null;
		}
		String ssid = info.getSSID();
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** The connected network's name as bytes (UTF-8). */
	public byte[] getOctetSSid() {
		String ssid = getSSID();
		try {
			return ssid == null ? null : ssid.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return ssid.getBytes();
		}
	}

	private ScanResult findScan(String ssid) {
		List<ScanResult> results = wifiManager.getScanResults();
		if (ssid == null || results == null) {
			return null;
		}
		for (ScanResult r : results) {
			if (ssid.equals(r.SSID)) {
				return r;
			}
		}
		return null;
	}

	/** True when the network works on 5 GHz only (the connected one by its frequency, else the scan). */
	public boolean isIn5GFreq(String ssid) {
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info != null && ssid != null && ssid.equals(getSSID())) {
			return info.getFrequency() > 4900 && info.getFrequency() < 5900;
		}
		ScanResult r = findScan(ssid);
		return r != null && r.frequency > 4900 && r.frequency < 5900;
	}

	/** The network's security as the scan gives it (e.g. "[WPA2-PSK-CCMP][ESS]"), null when unknown. */
	public String getCurwifiConfigInfo(String ssid) {
		ScanResult r = findScan(ssid);
		return r == null ? null : r.capabilities;
	}

	/** Remembers the current network, for openWifi to come back to. */
	public void saveCurwificonfig() {
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info != null) {
			savedNetworkId = info.getNetworkId();
		}
	}

	private boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
		try {
			Method m = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			return (Boolean) m.invoke(wifiManager, config, enabled);
		} catch (Exception e) {
			Log.Comm.e("setWifiApEnabled: " + e);
			return false;
		}
	}

	/** Turns Wi-Fi off and the hotspot on with the given name and WPA2 password. */
	public boolean stratWifiAp(String ssid, String password) {
		wifiManager.setWifiEnabled(false);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		config.preSharedKey = password;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		return setWifiApEnabled(config, true);
	}

	public boolean closeWifiAp() {
		return setWifiApEnabled(null, false);
	}

	/** Turns Wi-Fi on and goes back to the remembered network. */
	public boolean openWifi() {
		boolean ok = wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(true);
		if (ok && savedNetworkId != -1) {
			wifiManager.enableNetwork(savedNetworkId, true);
		}
		return ok;
	}
}
