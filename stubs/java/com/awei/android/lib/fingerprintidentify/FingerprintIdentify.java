// Stand-in for the fingerprintidentify library (a device feature): reports no fingerprint hardware.
package com.awei.android.lib.fingerprintidentify;

import android.content.Context;

import com.awei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerprintIdentify {
	public FingerprintIdentify(Context context) {
	}

	public boolean isHardwareEnable() {
		return false;
	}

	public boolean isRegisteredFinger() {
		return false;
	}

	public void startIdentify(int maxAvailableTimes, BaseFingerprint.FingerprintIdentifyListener listener) {
		if (listener != null) {
			listener.onFailed();
		}
	}

	public void cancelIdentify() {
	}
}
