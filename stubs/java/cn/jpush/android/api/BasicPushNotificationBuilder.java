// Stand-in for the JPush client SDK (cn.jpush.android.api): the flags of a push notification.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
