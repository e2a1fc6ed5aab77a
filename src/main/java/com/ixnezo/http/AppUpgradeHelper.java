/*
 * Checks over HTTP for an app version newer than the installed one and, when showResult is set,
 * tells the user. CheckNewVersion sends GetNewAppData with the local version, package name,
 * vendor, language and market. The reply reaches the answer handler on the main thread, which
 * stores the newer version, or an empty string, in Config. It may then post the result to the
 * settings page and show the download prompt. Pressing update binds UpdateService through the
 * application context and hands it the version and the reply's downpath.
 */
package com.ixnezo.http;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;
import com.galmevo.airplug.UpdateService;
import com.ixnezo.utils.Config;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

/**
 * Asks the vendor's upgrade server (GetNewAppData) whether a newer app version than this one is
 * out and keeps it in Config; when asked to show the result, posts it to the settings page
 * (message 4321, "newVersion") and offers the download, which UpdateService makes.
 */
public class AppUpgradeHelper {
	public static final int MSG_APP_UPGRADE = 4321;
	private final Activity activity;
	private final boolean showResult;
	/**
	 * This is static, so a later download's binding replaces the earlier one across helper
	 * instances.
	 */
	private static ServiceConnection updateConnection;

	public AppUpgradeHelper(Activity activity, boolean showResult) {
		this.activity = activity;
		this.showResult = showResult;
	}

	public void CheckNewVersion() {
		// HttpPacket.clone takes the answer handler as the target for the reply.
		HttpPacket hp = HttpPacket.clone(activity, "GetNewAppData", answer);
		Config cfg = Config.getInstance(activity);
		Bundle b = new Bundle();
		b.putString("app_version", cfg.getLocalVersion());
		b.putString("app_name", activity.getPackageName());
		b.putString("sys_type", "android");
		b.putString("vendor_id", cfg.airplug_vendorid);
		// Any language other than en is sent as chinese.
		b.putString("language", "en".equals(cfg.getLanguage()) ? "english" : "chinese");
		b.putString("app_martket", cfg.airplug_apptype);
		hp.makeSendBuffer(b);
		hp.SendRequest("GET");
	}

	private final Handler answer = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message m) {
			Bundle d = m.getData();
			// A nonzero errno, or a missing version, counts as no update. The stored value then
			// becomes the empty string, which clears any earlier new version.
			String newest = d.getInt("errno") == 0 ? d.getString("version") : null;
			// Example: with 2.9 installed, a reply of 2.10 stores 2.10, while a reply of 2.9
			// stores the empty string.
			String newVersion = newest != null && hasNewVersion(newest) ? newest : "";
			Config.getInstance(activity).setAppNewVersion(newVersion);
			// The settings page gets the result only while its static handler is set; otherwise
			// this step is skipped.
			if (showResult && SystemSettingsActivity.appUpgradeHandler != null) {
				Message msg = SystemSettingsActivity.appUpgradeHandler.obtainMessage(MSG_APP_UPGRADE);
				Bundle b = new Bundle();
				b.putString("newVersion", newVersion);
				msg.setData(b);
				msg.sendToTarget();
			}
			// The prompt needs a live activity, so none is shown while the activity is finishing.
			if (showResult && !newVersion.isEmpty() && !activity.isFinishing()) {
				showUpdate(newVersion, d.getString("downpath"));
			}
			return true;
		}
	});

	/** The "new version" prompt: "update now" downloads it, either button may stop further reminders of it. */
	private void showUpdate(final String version, final String url) {
		final SharedPreferences pref = activity.getSharedPreferences(BaseActivity.PREF_IHOME, Context.MODE_PRIVATE);
		// A version the user opted out of is not prompted again. A newer version has a different
		// string, so it is prompted.
		if (version.equals(pref.getString("no_remind", null))) {
			return;
		}
		View view = activity.getLayoutInflater().inflate(R.layout.update_dialog, null);
		((TextView) view.findViewById(R.id.update_dialog_title)).setText(version);
		final CheckBox box = (CheckBox) view.findViewById(R.id.update_dialog_checkBox);
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(activity);
		dialog.setTitle(activity.getString(R.string.update));
		dialog.setContentView(view);
		dialog.setPositiveButton(activity.getString(R.string.update_now), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the box is checked, this version is stored as no_remind before the download
				// starts.
				remind(pref, box, version);
				dialog.dismiss();
				Context app = activity.getApplicationContext();
				ServiceConnection conn = new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						// The binder gets the version and the URL before start, so the download
						// has both.
						UpdateService.DownloadBinder binder = (UpdateService.DownloadBinder) service;
						binder.setVersion(version);
						binder.setDownLoadUrl(url);
						binder.start();
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
				};
				// The new connection is bound before the previous one is unbound, so the service
				// keeps at least one binding throughout.
				app.bindService(new Intent(app, UpdateService.class), conn, Context.BIND_AUTO_CREATE);
				if (updateConnection != null) {
					app.unbindService(updateConnection);
				}
				updateConnection = conn;
				AlertToast.showAlert(activity, activity.getString(R.string.downloading_update));
			}
		});
		dialog.setNegativeButton(activity.getString(R.string.remind_later), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remind(pref, box, version);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private static void remind(SharedPreferences pref, CheckBox box, String version) {
		// An unchecked box leaves any earlier opt-out as it is.
		if (box.isChecked()) {
			pref.edit().putString("no_remind", version).apply();
		}
	}

	/** True when the dotted version (e.g. "2.10.1") is above the installed one. */
	public boolean hasNewVersion(String version) {
		// Compares part by part as numbers, with missing parts counted as 0. Example: 2.10.1
		// against 2.9 gives 2 = 2, then 10 > 9, so true; 2.0 against 2 is equal, so false.
		String[] a = version.trim().split("\\.");
		String[] b = Config.getInstance(activity).getLocalVersion().trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parse(a[i]) : 0;
			int y = i < b.length ? parse(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int parse(String s) {
		try {
			// Non-digits are stripped first, so 3b becomes 3. A part with no digits, or one too
			// long for an int, becomes 0.
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
