// Stand-in for the fingerprintidentify library: the identify callbacks.
package com.awei.android.lib.fingerprintidentify.base;

public abstract class BaseFingerprint {
	public interface FingerprintIdentifyListener {
		void onSucceed();

		void onNotMatch(int availableTimes);

		void onFailed();
	}
}
