// Stand-in for the JPush client SDK (cn.jpush.android.api): answers the alias it is given and hands on the notifications a run gives it, with the default builder's flags.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	private static BasicPushNotificationBuilder builder;

	public static void clearAllNotifications(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
	}

	/**
	 * The push service hands on a notification from its server: it is shown as the service shows it,
	 * the receivers hear that it arrived, and its tap tells them that it was opened.
	 */
	public static void deliver(Context context, String title, String alert, String extra) {
		Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName())
				.putExtra(EXTRA_ALERT, alert).putExtra(EXTRA_EXTRA, extra);
		int id = opened.filterHashCode() ^ alert.hashCode();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel("jpush", "push", NotificationManager.IMPORTANCE_DEFAULT));
		Notification n = new Notification.Builder(context, "jpush").setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title).setContentText(alert).setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_IMMUTABLE))
				.build();
		if (builder != null) {
			n.flags |= builder.notificationFlags;
			n.defaults |= builder.notificationDefaults;
		}
		nm.notify(id, n);
		context.sendBroadcast(new Intent(ACTION_NOTIFICATION_RECEIVED).setPackage(context.getPackageName())
				.putExtra(EXTRA_ALERT, alert).putExtra(EXTRA_EXTRA, extra));
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder b) {
		builder = b;
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}
}
