// Stand-in for utilcode's PermissionUtils (com.blankj:utilcode): runtime permissions through the top Activity.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionUtils {
	private static final int REQUEST_CODE = 0x7e57;
	private static PermissionUtils sPending;

	private final List<String> permissions;
	private FullCallback callback;
	private OnRationaleListener rationale;
	private Activity requester;

	private PermissionUtils(String... permissions) {
		this.permissions = new ArrayList<String>(Arrays.asList(permissions));
	}

	public static PermissionUtils permission(String... permissions) {
		return new PermissionUtils(permissions);
	}

	public static boolean isGranted(String... permissions) {
		for (String p : permissions) {
			if (Utils.getApp().checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public PermissionUtils callback(FullCallback callback) {
		this.callback = callback;
		return this;
	}

	public PermissionUtils rationale(OnRationaleListener listener) {
		this.rationale = listener;
		return this;
	}

	/**
	 * utilcode asks from its own transparent Activity. This stub asks from the top one and reports
	 * when that Activity resumes. With no top Activity it reports at once, without asking.
	 */
	public void request() {
		List<String> denied = denied();
		if (denied.isEmpty()) {
			finish();
			return;
		}
		Activity top = Utils.getTopActivity();
		if (top == null) {
			finish();
			return;
		}
		if (rationale != null) {
			for (String p : denied) {
				if (top.shouldShowRequestPermissionRationale(p)) {
					// ShouldRequest lacks utilcode's again method, so a rationale ends the request
					// with no callback.
					rationale.rationale(new OnRationaleListener.ShouldRequest() {
					});
					return;
				}
			}
		}
		ask(top);
	}

	private void ask(Activity top) {
		List<String> denied = denied();
		requester = top;
		sPending = this;
		top.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
	}

	/** The user has answered the system dialog once the asking Activity is resumed again. */
	static void onResumed(Activity a) {
		PermissionUtils pending = sPending;
		if (pending != null && pending.requester == a) {
			sPending = null;
			pending.finish();
		}
	}

	private List<String> denied() {
		List<String> denied = new ArrayList<String>();
		for (String p : permissions) {
			if (!isGranted(p)) {
				denied.add(p);
			}
		}
		return denied;
	}

	private void finish() {
		if (callback == null) {
			return;
		}
		List<String> denied = denied();
		if (denied.isEmpty()) {
			callback.onGranted(new ArrayList<String>(permissions));
			return;
		}
		List<String> deniedForever = new ArrayList<String>();
		List<String> deniedOnce = new ArrayList<String>();
		Activity top = requester != null ? requester : Utils.getTopActivity();
		for (String p : denied) {
			if (top != null && !top.shouldShowRequestPermissionRationale(p)) {
				deniedForever.add(p);
			} else {
				deniedOnce.add(p);
			}
		}
		callback.onDenied(deniedForever, deniedOnce);
	}

	public interface FullCallback {
		void onGranted(List<String> permissionsGranted);

		void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
	}

	public interface OnRationaleListener {
		void rationale(ShouldRequest shouldRequest);

		interface ShouldRequest {
		}
	}
}
