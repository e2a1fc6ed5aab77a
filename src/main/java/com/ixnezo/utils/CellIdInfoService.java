package com.ixnezo.utils;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixnezo.common.UserManager;

/**
 * Follows the phone's mobile cell while a device has smart power-on (coming home) enabled, so
 * each change of cell is seen.
 */
public class CellIdInfoService {
	private static TelephonyManager telephonyManager;
	private static final PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCellLocationChanged(CellLocation location) {
			Log.Comm.d("cell changed: " + location);
		}
	};

	public static synchronized void startCellTrackService(Context context) {
		if (telephonyManager != null) {
			return;
		}
		telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_CELL_LOCATION);
		} catch (SecurityException e) {
			Log.Comm.e("no cell location permission: " + e);
			telephonyManager = null;
		}
	}

	public static synchronized void stopCellTrackService() {
		if (telephonyManager != null) {
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
			telephonyManager = null;
		}
	}

	/** Starts tracking when one of the user's devices has smart power-on. */
	public static void startCellIfNecessary(Context context, boolean isPhoneUser) {
		if (UserManager.sharedUserManager().hasSmartDev(isPhoneUser)) {
			startCellTrackService(context);
		}
	}
}
