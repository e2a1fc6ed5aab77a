package com.galmevo.rf.hutlon.view.tools;

/**
 * Portrait server answer (JSON): result "true" on success, the upload time and the picture's url.
 */
public class ProtraitResponse {
	public String result;
	public long timeStamp;
	public String url;

	@Override
	public String toString() {
		return "result=" + result + " timeStamp=" + timeStamp + " url=" + url;
	}
}
