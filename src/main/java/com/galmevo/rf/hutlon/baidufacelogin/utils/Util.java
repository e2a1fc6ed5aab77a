package com.galmevo.rf.hutlon.baidufacelogin.utils;

import android.Manifest;

/**
 * Helpers of the face pages.
 */
public class Util {
	/**
	 * Short readable name of an Android permission, for the "please allow" message.
	 */
	public static String permission2Name(String permission) {
		if (Manifest.permission.CAMERA.equals(permission)) {
			return "Camera";
		} else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
			return "Microphone";
		} else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
			return "Phone";
		} else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
				|| Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
			return "Storage";
		}
		int dot = permission == null ? -1 : permission.lastIndexOf('.');
		return dot >= 0 ? permission.substring(dot + 1) : String.valueOf(permission);
	}
}
