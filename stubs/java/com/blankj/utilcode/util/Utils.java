// Stand-in for utilcode's Utils (com.blankj:utilcode): hands out the running Application.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public final class Utils {
	private static Application sApp;
	private static WeakReference<Activity> sTop = new WeakReference<Activity>(null);

	private Utils() {
	}

	public static void init(Application app) {
		if (app == null || sApp == app) {
			return;
		}
		sApp = app;
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				sTop = new WeakReference<Activity>(a);
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
				sTop = new WeakReference<Activity>(a);
				PermissionUtils.onResumed(a);
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}

			public void onActivityDestroyed(Activity a) {
				if (sTop.get() == a) {
					sTop = new WeakReference<Activity>(null);
				}
			}
		});
	}

	/** The Application, taken from the running ActivityThread when nobody called init. */
	public static Application getApp() {
		// If the ActivityThread has no application yet, this stub returns null, unlike utilcode,
		// which throws a NullPointerException; a failed reflective lookup throws
		// IllegalStateException here.
		if (sApp == null) {
			try {
				Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
				init((Application) app);
			} catch (Exception e) {
				throw new IllegalStateException("no application yet", e);
			}
		}
		return sApp;
	}

	static Activity getTopActivity() {
		getApp();
		return sTop.get();
	}
}
