package com.galmevo.airplug;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import androidx.test.runner.lifecycle.ActivityLifecycleCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

/** What the device does that Robolectric leaves to the caller: it plays sounds, runs started services and keeps the app's task. */
final class Host {
	/** The app's pages in the order they started, less those that finished: its one task. */
	private static final List<Activity> task = new ArrayList<>();
	/** Kept here, as the monitor holds its callbacks weakly. */
	private static ActivityLifecycleCallback taskKeeper;

	private Host() {
	}

	static void prepare() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		task.clear();
		taskKeeper = Host::keepTask;
		ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(taskKeeper);
	}

	/** Reports the app's task as Android would: its first page at the base, the page started last on top. */
	private static void keepTask(Activity page, Stage stage) {
		// a tab's page runs inside its page of tabs, not in the task
		if (stage == Stage.PRE_ON_CREATE && page.getParent() == null)
			task.add(page);
		task.removeIf(p -> p.isFinishing() || p.isDestroyed());
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		if (!task.isEmpty()) {
			ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
			info.baseActivity = task.get(0).getComponentName();
			info.topActivity = task.get(task.size() - 1).getComponentName();
			info.numActivities = task.size();
			tasks.add(info);
		}
		shadowOf(page.getSystemService(ActivityManager.class)).setTasks(tasks);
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
