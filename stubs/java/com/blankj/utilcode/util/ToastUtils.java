// Stand-in for utilcode's ToastUtils (com.blankj:utilcode): a plain Toast on the main thread.
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private ToastUtils() {
	}

	public static void showLong(final CharSequence text) {
		Runnable show = new Runnable() {
			public void run() {
				Toast.makeText(Utils.getApp(), text, Toast.LENGTH_LONG).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			MAIN.post(show);
		}
	}
}
