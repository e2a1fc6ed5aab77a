/*
 * Routes device alarm notifications through one active Push provider and handles what happens when
 * a user taps or dismisses one. The provider starts as a LocalPush, and initPush may swap it for a
 * MiPush. Alarm events go to LocalPush, while events for other providers go only to non-local
 * ones. A broadcast receiver handles remote clicks, local clicks and deletions by opening the
 * device's history page or bringing the app forward, and it resets local notification counts.
 * registerReceiver must run before releaseAll, because releaseAll unregisters that receiver.
 */
package com.galmevo.airplug.push;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Constant;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

public class CommPushManager {

	/**
	 * Shared instance, which releaseAll sets back to null so that the next getInstance call builds
	 * a fresh manager.
	 */
	public static CommPushManager instance;

	private Push push;

	/**
	 * Only the first call uses the context, and later calls return the existing instance
	 * unchanged.
	 */
	public static CommPushManager getInstance(Context context) {
		if (instance == null) {
			instance = new CommPushManager(context);
		}
		return instance;
	}

	public CommPushManager(Context cxt) {
		push = new LocalPush(cxt);
	}

	@SuppressLint("DefaultLocale")
	public void initPush(Context cxt) {
		String mode = Build.MODEL;
		// The model is lowercased before the check, so a model such as "MI 9" becomes "mi 9" and
		// selects MiPush.
		if (mode != null && mode.toLowerCase().startsWith("mi")) {
			setPush(cxt, new MiPush());
		}else {
			setPush(cxt, new LocalPush(cxt));
		}
	}

	public void setPush(Context cxt, Push push) {
		if (this.push == null) {
			return;
		}

		// The old provider drops its registration and status subscriptions before the new one
		// registers, so the two are not registered at the same time.
		if (this.push != null) {
			this.push.unregister(cxt);
			this.push.unregAllStatus(cxt);
		}
		this.push = push;
		this.push.register(cxt);
	}

	public Push getPush() {
		return push;
	}

	public void releaseAll(Context cxt) {
		unregisterReceiver(cxt);
		if (push != null) {
			push.releaseAll(cxt);
		}
		instance = null;
	}

	public void fitlerPushEvent(int type, int handle) {
		if (!CLib.isAlarmEvent(type)) {
			return;
		}
		// If the active provider is not LocalPush, a temporary LocalPush still shows the event
		// when the device is not registered with that provider or the event is SAE_SMART_HOME_ON.
		if (push != null && push instanceof LocalPush) {
			((LocalPush) push).fitlerPushEvent(type, handle);

		} else if (needLocalPush(handle) || CLib.SAE_SMART_HOME_ON == type) {
			new LocalPush(CLibApplication.getAppContext()).fitlerPushEvent(type, handle);
		}
	}

	public void filterApnsEvent(int type, int handle, @NonNull DevInfo dev) {
		// With LocalPush active, these events are dropped, because local alarms arrive through
		// fitlerPushEvent instead.
		if (push != null && !(push instanceof LocalPush)) {
			push.filterApnsEvent(type, handle, dev);
		}
	}

	/**
	 * Returns true when no remote registration covers the device: there is no provider, the handle
	 * matches no device, or its sn is not registered.
	 */
	public boolean needLocalPush(int handle) {
		if (push == null) {
			return true;
		}
		DevInfo dev = MyUtils.getDevByUnkownTypeHandle(handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		if (dev == null) {
			return true;

		} else {
			return !push.isReged(dev.sn);
		}
	}

	public void registerReceiver(Context cxt) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galmevo.airplug.push.Push.remote");
		filter.addAction("com.galmevo.airplug.push.Push.local");
		filter.addAction("com.galmevo.airplug.push.Push.delete");
		// From API 33 the receiver is marked not exported; before that, senders must hold the
		// app's broadcast permission.
		if (Build.VERSION.SDK_INT >= 33) {
			cxt.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			cxt.registerReceiver(mBroadcastReceiver, filter, Constant.BROADCAST_PERMISSION, null);
		}
	}

	public void unregisterReceiver(Context cxt) {
		cxt.unregisterReceiver(mBroadcastReceiver);
	}

	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || context == null) {
				return;
			}
			// A missing sn reads as 0, which showNotiClickedPage treats as having no target
			// device.
			long sn = intent.getLongExtra("com.galmevo.airplug.push.Push.sn", 0);
			String act = intent.getAction();
			if ("com.galmevo.airplug.push.Push.remote".equals(act)) {
				int msgType = intent.getIntExtra("com.galmevo.airplug.push.Push.type", 0);
				// Type 1 is a notification click that opens a page, and any other type is only
				// logged.
				if (1 == msgType) {
					Bundle bundle = intent.getBundleExtra("com.galmevo.airplug.push.Push.bundle");
							showNotiClickedPage(context, bundle, sn);
				} else {

					String extra = intent.getStringExtra("com.galmevo.airplug.push.Push.extra");
					Log.Activity.d("msgType = " + msgType + ", extra = " + extra);
				}
			} else if ("com.galmevo.airplug.push.Push.local".equals(act)) {
				Bundle bundle = intent.getBundleExtra("com.galmevo.airplug.push.Push.bundle");
				showNotiClickedPage(context, bundle, sn);

				// A click or dismissal resets the local notification counter for that device.
				if (push != null && push instanceof LocalPush) {
					((LocalPush) push).clearNotiCount(sn);
				}
			} else if ("com.galmevo.airplug.push.Push.delete".equals(act)) {
				if (push != null && push instanceof LocalPush) {
					((LocalPush) push).clearNotiCount(sn);
				}
			}
		}
	};

	private void showNotiClickedPage(Context cxt, Bundle bundle, long sn) {
		// If the bundle is null or the sn is zero, no device page opens and the app is only
		// brought to the foreground when it is in the background.
		if (null != bundle
				&& 0!=sn
				) {
			if (Config.getInstance().is_support_linkage){
				LinkageManager.getInstance().switchToDevCommunity(sn);
			}
			int subType = bundle.getInt("dev_type", 0);
			int currentLanguage = bundle.getInt("ext_type", 0);
			// The dev_type and ext_type values from the bundle select the history activity, and a
			// null result only logs an error.
			Class toCls = ShareData.getDevTypeCallback().getHistoryActivity(subType, currentLanguage);
			if (toCls != null) {
				// NEW_TASK is needed because the receiver's context is not an Activity, and
				// CLEAR_TOP reuses an open instance of the page.
				UIHelper.showPage(cxt, toCls, bundle, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				Log.Activity.e("toCls is null ! dev_type = " + subType +", ext_type = " + currentLanguage);
			}
		} else {
			// 应用不在前台，让应用回到前台
			if (!ActivityManagement.isAppOnForeground(cxt)) {
				UIHelper.showSplashPage(cxt);
			}
		}
	}
}
