package com.ixnezo.utils;

public class Constant {
	
	public static final int MSG_WHAT = 0x123456;
	/**
	 * CFB with no padding makes ciphertext the same length as plaintext.
	 */
	public static final String CipherMode = "AES/CFB/NoPadding";
	
	public static final String GET_ADV_URL = "http://api.vendor-cloud.example/cgi-bin/i8_adinfo";
	
	public static final String GET_BANNERB_GRES_URL = "http://www.partner-site.example/cgi-bin/i8_banner";
	
	public static final String GET_APP_UPGRADE_URL = "http://10.133.34.12:899/PHPproject/Home/Appfun/app_upgrade";
	
	public static final String GET_SHARE_DATA_URL = "http://www.vendor-cloud.example/cgi-bin/wu_report_srv/get_share_element";
	
	public static final String APP_VERSION = "7.0";

	public static final String APP_CLIENT_TYPE = "android";
	
	public static final int ACTION_ADD = 1; // 添加的方法

	public static final int ACTION_MOD = 2; // 修改的方法

	public static final int ACTION_DEL = 3; // 删除的方法
	
	public static final int ACTION_QUERY = 0;
	
	/**
	 * Shares the value 1 with ACTION_ADD, so the two cannot be told apart by value.
	 */
	public static final int ACTION_PHONE_ADD = 1;
	// 广播
	public static final String LIMIT_NOTIFICATION_AFTER_KICKED = "com.hutlon.notification.limit_notification";
	/**
	 * Broadcast action strings. Senders and receivers must use the exact same text.
	 */
	public static final String IS_CANCEL_NOTIFICATION = "com.hutlon.notification.is_limit";
	/**
	 * Signature permission that only this app holds; below API 33 the app's own broadcast receivers
	 * require it of senders, so other apps' broadcasts do not reach them.
	 */
	public static final String BROADCAST_PERMISSION = "com.galmevo.airplug.permission.APP_BROADCAST";
 //此为加密密钥
	 public static String KEY = "YOUR_ENCRYPTION_KEY";

	public static final String GET_BANNER_URL = "http://api.vendor-cloud.example/cgi-bin/i8_banner";
}
