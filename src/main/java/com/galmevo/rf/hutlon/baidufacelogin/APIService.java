package com.galmevo.rf.hutlon.baidufacelogin;

/**
 * Stand-in for the face sign-in service, which is not available here: every request answers
 * with the service's error form.
 */
public class APIService {
	public static String deleteUser(String uid, String groupId) {
		return "{\"error_code\":-1,\"error_msg\":\"face service not available\"}";
	}
}
