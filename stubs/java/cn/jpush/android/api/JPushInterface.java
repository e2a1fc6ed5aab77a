// Stand-in for the JPush client SDK (cn.jpush.android.api): keeps the alias in memory, no push server.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private static final Map<String, String> ALIASES = new HashMap<String, String>();

	public static void clearAllNotifications(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		synchronized (ALIASES) {
			ALIASES.put(context.getPackageName(), alias);
		}
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}
}
