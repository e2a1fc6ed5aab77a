package com.galmevo.rf.hutlon.baidufacelogin;

/**
 * Settings of the face sign-in service: the face group the app's users are kept in.
 */
public class Config {
	public static String groupID = "hutlon_user";
}
