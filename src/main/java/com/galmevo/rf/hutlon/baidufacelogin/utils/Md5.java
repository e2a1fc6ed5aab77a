package com.galmevo.rf.hutlon.baidufacelogin.utils;

import com.ixnezo.utils.UrlPwdMD5;

import java.security.MessageDigest;

/**
 * MD5 digest of a text, as lower-case hex.
 */
public class Md5 {
	/**
	 * Returns "" when the text is null or the charset is unknown.
	 */
	public static String MD5(String text, String charset) {
		if (text == null) {
			return "";
		}
		try {
			return UrlPwdMD5.byte2hex(MessageDigest.getInstance("MD5").digest(text.getBytes(charset)));
		} catch (Exception e) {
			return "";
		}
	}
}
