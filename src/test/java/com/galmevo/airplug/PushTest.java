package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.galmevo.airplug.push.CommPushManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.rf.hutlon.ui.HutLonEquesAlarmEvent;
import com.galmevo.stubs.ShadowCLib;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import cn.jpush.android.api.JPushInterface;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Push messages become the app's notifications, and a tap on one opens the page the code names. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final String PHONE = "13800138000";

	private Application app;
	private NotificationManager nm;
	private long plug;

	@Before
	public void setUp() throws Exception {
		app = Run.fresh();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowCLib.addAccount(PHONE, "pass1234");
		plug = ShadowCLib.addDevice(PHONE, ShadowCLib.SUB_AIRPLUG, ShadowCLib.EXT_AIRPLUG);
	}

	/** The app's pages are in front, as Android reports them. */
	private void inFront() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = new android.content.ComponentName(app, LinkageTabActivity.class);
		shadowOf(am).setTasks(Collections.singletonList(task));
		ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(am).setProcesses(Collections.singletonList(me));
	}

	/** The notification shown with this title, or null. */
	private Notification shown(String title) {
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				return n;
			}
		}
		return null;
	}

	/** Taps the notification with this title and text, and returns the page it opens. */
	private Intent tap(String title, String text) throws Exception {
		Notification n = shown(title);
		assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text));
		n.contentIntent.send();
		return Run.next();
	}

	@Test
	public void aDeviceAlarmIsNotifiedUntilPushIsTurnedOff() throws Exception {
		Run.login(PHONE, "pass1234");
		ShadowCLib.useRemote(plug, true);
		Run.next();
		Intent page = tap(app.getString(R.string.rf_alarm), app.getString(R.string.airplug_alarm_remote));
		assertEquals(LinkageTabActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getBooleanExtra("is_show_history", false));

		// the device's menu opens the settings of that device, where push is turned off
		Intent settings = new Intent(app, SystemSettingsActivity.class).putExtra("set_type", 2)
				.putExtra("handle", page.getIntExtra("handle", 0));
		SystemSettingsActivity settingsPage = Robolectric.buildActivity(SystemSettingsActivity.class, settings).setup().get();
		settingsPage.findViewById(R.id.cb_push).performClick();
		nm.cancelAll();
		ShadowCLib.useRemote(plug, false);
		Run.next();
		assertNull(shown(app.getString(R.string.rf_alarm)));
	}

	@Test
	public void aMiPushMessageIsShownAndItsTapOpensTheDevicePage() throws Exception {
		ShadowBuild.setModel("MI 9");
		Run.login(PHONE, "pass1234");
		// the service registered the app with Mi push, and the app keeps the id it was given
		assertEquals(MiPushClient.getRegId(app), CommPushManager.getInstance(app).getPush().getToken());
		inFront();
		MiPushMessage m = new MiPushMessage();
		m.setTitle("Plug");
		m.setDescription("switched on");
		m.setContent("{\"msg_type\":1,\"extra\":\"" + plug + "\"}");
		MiPushClient.deliver(app, m);
		Run.next();
		Intent page = tap("Plug", "switched on");
		assertEquals(AirPlugTabActivity.class.getName(), page.getComponent().getClassName());
	}

	private String ring;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRing(HutLonEquesAlarmEvent.EventDoobell event) {
		ring = event.getPos();
	}

	@Test
	public void jPushMessagesReachTheDoorBellPagesAndTheHistory() throws Exception {
		Run.login(PHONE, "pass1234");
		inFront();
		// a ring reaches the door-bell pages, which listen for it on the event bus
		EventBus.getDefault().register(this);
		JPushInterface.deliver(app, "Door", "门铃", "{\"alarms\":[]}");
		Run.next();
		assertEquals(null, tap("Door", "门铃"));
		EventBus.getDefault().unregister(this);
		assertEquals("{\"alarms\":[]}", ring);
		// an alarm opens the home on its history
		JPushInterface.deliver(app, "Lock", "门锁报警", "{}");
		Run.next();
		assertTrue(tap("Lock", "门锁报警").getBooleanExtra("is_show_history", false));
	}
}
