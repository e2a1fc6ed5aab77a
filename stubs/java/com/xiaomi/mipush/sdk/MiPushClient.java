// Stand-in for the Mi push SDK (com.xiaomi.mipush.sdk): keeps the registration in memory and delivers to the manifest's receivers.
package com.xiaomi.mipush.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public abstract class MiPushClient {
	/** What the push service broadcasts to the app's receivers. */
	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static String sRegId;
	private static String sAccount;
	private static boolean sPaused;
	private static final Set<String> ALIASES = new LinkedHashSet<String>();
	private static final Set<String> TOPICS = new LinkedHashSet<String>();

	/** Throws when the manifest declares no receiver for the push callbacks. */
	public static void checkManifest(Context context) {
		if (receivers(context).isEmpty()) {
			throw new IllegalStateException("no PushMessageReceiver declared in the manifest");
		}
	}

	public static synchronized void registerPush(Context context, String appId, String appKey) {
		if (appId == null || appId.length() == 0 || appKey == null || appKey.length() == 0) {
			command(context, PushMessageReceiver.KIND_REGISTER, "register", 70000001L, "bad app id or key");
			return;
		}
		if (sRegId == null) {
			sRegId = UUID.randomUUID().toString().replace("-", "");
		}
		sPaused = false;
		command(context, PushMessageReceiver.KIND_REGISTER, "register", 0L, null, sRegId);
	}

	public static synchronized void unregisterPush(Context context) {
		sRegId = null;
		sAccount = null;
		ALIASES.clear();
		TOPICS.clear();
	}

	public static synchronized String getRegId(Context context) {
		return sRegId;
	}

	public static void setAlias(Context context, String alias, String category) {
		change(context, "set-alias", ALIASES, alias, true);
	}

	public static void unsetAlias(Context context, String alias, String category) {
		change(context, "unset-alias", ALIASES, alias, false);
	}

	public static void subscribe(Context context, String topic, String category) {
		change(context, "subscribe-topic", TOPICS, topic, true);
	}

	public static void unsubscribe(Context context, String topic, String category) {
		change(context, "unsubscibe-topic", TOPICS, topic, false);
	}

	public static void setUserAccount(Context context, String account, String category) {
		synchronized (MiPushClient.class) {
			if (sRegId == null) {
				command(context, PushMessageReceiver.KIND_COMMAND, "set-account", 70000002L, "not registered", account);
				return;
			}
			sAccount = account;
		}
		command(context, PushMessageReceiver.KIND_COMMAND, "set-account", 0L, null, account);
	}

	public static void unsetUserAccount(Context context, String account, String category) {
		synchronized (MiPushClient.class) {
			boolean had = account != null && account.equals(sAccount);
			if (had) {
				sAccount = null;
			}
			command(context, PushMessageReceiver.KIND_COMMAND, "unset-account", had ? 0L : 70000003L,
					had ? null : "no such account", account);
		}
	}

	/**
	 * This stub only reports success and never applies the window, so deliver still hands on
	 * messages at any hour, while the Mi push SDK receives messages only between the start and end
	 * times.
	 */
	public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin,
			String category) {
		String start = String.format("%02d:%02d", startHour, startMin);
		String end = String.format("%02d:%02d", endHour, endMin);
		command(context, PushMessageReceiver.KIND_COMMAND, "accept-time", 0L, null, start, end);
	}

	public static synchronized void pausePush(Context context, String category) {
		sPaused = true;
	}

	public static synchronized void resumePush(Context context, String category) {
		sPaused = false;
	}

	public static synchronized List<String> getAllAlias(Context context) {
		return new ArrayList<String>(ALIASES);
	}

	public static synchronized List<String> getAllTopic(Context context) {
		return new ArrayList<String>(TOPICS);
	}

	/**
	 * The body is empty here, while the Mi push SDK reports the click on the message to its
	 * server.
	 */
	public static void reportMessageClicked(Context context, String messageId) {
	}

	public static void clearNotification(Context context, int notifyId) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(notifyId);
		}
	}

	public static void clearNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
	}

	/**
	 * This is ignored in this stub, while in the Mi push SDK it sets the notification's sound,
	 * vibration and light.
	 */
	public static void setLocalNotificationType(Context context, int type) {
	}

	/**
	 * This is empty here too, while the Mi push SDK resets the type set above.
	 */
	public static void clearLocalNotificationType(Context context) {
	}

	/**
	 * The push service hands on a message from its server: one with a title is a notification, shown
	 * as the service shows it, whose tap reaches the receivers; one without passes through to them.
	 */
	public static void deliver(Context context, MiPushMessage message) {
		synchronized (MiPushClient.class) {
			if (sRegId == null || sPaused) {
				return;
			}
		}
		if (message.getTitle() == null) {
			send(context, PushMessageReceiver.KIND_PASS_THROUGH, message);
			return;
		}
		int id = message.hashCode();
		Intent click = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_CLICKED)
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel("mipush", "push", NotificationManager.IMPORTANCE_DEFAULT));
		nm.notify(id, new Notification.Builder(context, "mipush").setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(message.getTitle()).setContentText(message.getDescription()).setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(context, id, click, PendingIntent.FLAG_IMMUTABLE))
				.build());
		send(context, PushMessageReceiver.KIND_ARRIVED, message);
	}

	private static void change(Context context, String command, Set<String> set, String value, boolean add) {
		long code;
		String reason = null;
		synchronized (MiPushClient.class) {
			if (sRegId == null) {
				code = 70000002L;
				reason = "not registered";
			} else if (add) {
				set.add(value);
				code = 0L;
			} else if (set.remove(value)) {
				code = 0L;
			} else {
				code = 70000003L;
				reason = "not set";
			}
		}
		command(context, PushMessageReceiver.KIND_COMMAND, command, code, reason, value);
	}

	private static void command(Context context, String kind, String command, long code, String reason,
			String... args) {
		send(context, kind, new MiPushCommandMessage(command, code, reason, Arrays.asList(args)));
	}

	/** Hands the message to a new instance of each declared receiver on the main thread, as the system would. */
	private static void send(final Context context, String kind, Serializable message) {
		for (final String name : receivers(context)) {
			final Intent intent = new Intent();
			intent.setComponent(new ComponentName(context.getPackageName(), name));
			intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
			intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					try {
						((BroadcastReceiver) Class.forName(name).newInstance()).onReceive(context, intent);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException("cannot start receiver " + name, e);
					}
				}
			});
		}
	}

	private static List<String> receivers(Context context) {
		List<String> names = new ArrayList<String>();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_RECEIVERS);
			if (info.receivers == null) {
				return names;
			}
			for (ActivityInfo receiver : info.receivers) {
				try {
					if (PushMessageReceiver.class.isAssignableFrom(Class.forName(receiver.name))) {
						names.add(receiver.name);
					}
				} catch (ClassNotFoundException e) {
					// a receiver of another build: not ours
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no package info: nobody to deliver to
		}
		return names;
	}
}
