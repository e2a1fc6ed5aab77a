// Stand-in for the EZ camera SDK (com.videogo): the cameras of each access token, kept in memory.
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EZOpenSDK {
	/** The SDK's code for a call made without a valid access token. */
	public static final int ERROR_NO_TOKEN = 400002;

	private static final EZOpenSDK INSTANCE = new EZOpenSDK();
	private final Map<String, List<EZDeviceInfo>> devices = new HashMap<String, List<EZDeviceInfo>>();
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

	/** One page of the token's cameras; pageIndex counts from 0. */
	public synchronized List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
		if (accessToken == null || accessToken.length() == 0) {
			throw new BaseException("no access token", ERROR_NO_TOKEN);
		}
		List<EZDeviceInfo> all = devices.get(accessToken);
		List<EZDeviceInfo> page = new ArrayList<EZDeviceInfo>();
		for (int i = pageIndex * pageSize; all != null && i < all.size() && page.size() < pageSize; i++) {
			page.add(all.get(i));
		}
		return page;
	}
}
