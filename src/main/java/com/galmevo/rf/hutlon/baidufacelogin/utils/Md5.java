package com.galmevo.rf.hutlon.baidufacelogin.utils;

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
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
