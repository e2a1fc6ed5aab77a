/*
 * Keeps key/value pairs in two parallel lists, allowing duplicate keys, and encodes them in
 * insertion order as a UTF-8, URL-encoded query string.
 */
package com.ixnezo.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/** Request parameters in the order they were added. */
public class HttpParameters {
	private final ArrayList<String> keys = new ArrayList<String>();
	private final ArrayList<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	/** key=value pairs joined by '&', URL encoded. */
	public String encode() {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < keys.size(); i++) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(keys.get(i), "UTF-8")).append('=');
				// A null value encodes as the key and = with nothing after. Example: add(a, "x y")
				// then add(b, null) gives a=x+y&b=.
				sb.append(values.get(i) == null ? "" : URLEncoder.encode(values.get(i), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
