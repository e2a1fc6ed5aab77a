package com.ez.bean;

/**
 * Ezviz open-platform endpoints used by EzHttpController. The set and add policy constants hold
 * the same URL, so both requests reach one endpoint.
 */
public class NetworkCons {
	/**创建子用户接口*/
	public static final String CREATE_USER_URL = "https://open.ys7.com/api/lapp/ram/account/create";
	
	/**删除子用户接口*/
	public static final String DELETE_CHILD_USER_URL = "https://open.ys7.com/api/lapp/ram/account/delete";
	
	/**获取主用户accessToken接口*/
	public static final String GET_ACCESSTOKEN_USER_URL = "https://open.ys7.com/api/lapp/token/get";
	
	/**根据子用户AccountId查看子用户AccessToken接口*/
	public static final String GET_CHILD_USER_ACCESSTOKEN_URL = "https://open.ys7.com/api/lapp/ram/token/get";
	/**查询子用户基本信息接口*/
	public static final String GET_CHILD_USER_INFORMATION_URL = "https://open.ys7.com/api/lapp/ram/account/get";
	
	/**设置子用户权限*/
	public static final String SET_USER_AUTHORIZATION_STRATEGY_URL = "https://open.ys7.com/api/lapp/ram/policy/set";
	
	/**添加子用户权限*/
	public static final String ADD_USER_AUTHORIZATION_STRATEGY_URL = "https://open.ys7.com/api/lapp/ram/policy/set";

	/** The open API's address at the host that the system property airplug.server names, if set. */
	public static String at(String url) {
		return url.replace("https://open.ys7.com", System.getProperty("airplug.server", "https://open.ys7.com"));
	}
}
