package com.galmevo.airplug;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the device does that Robolectric leaves to the caller: it plays sounds, and it runs started services. */
final class Host {
	private Host() {
	}

	static void prepare() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Creates and starts each service that the app asked to start, and lists it as running, as Android would. */
	static void startServices(Application app) throws ClassNotFoundException {
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
			System.out.println("LAUNCH service: " + s.getComponent().getClassName());
			Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s)
					.create().startCommand(0, 1);
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = s.getComponent();
			running.add(info);
		}
		if (!running.isEmpty())
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}
}
