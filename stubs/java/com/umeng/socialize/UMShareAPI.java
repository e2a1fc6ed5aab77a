// Stand-in for the umeng share SDK (com.umeng.socialize): asks the package manager which apps are installed.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
	private static UMShareAPI sInstance;
	private final Context context;

	private UMShareAPI(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized UMShareAPI get(Context context) {
		if (sInstance == null) {
			sInstance = new UMShareAPI(context);
		}
		return sInstance;
	}

	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		if (platform.getPackageName() == null) {
			return true;
		}
		try {
			context.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
