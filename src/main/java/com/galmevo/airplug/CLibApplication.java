/*
 * Sets up the application once, and only in the main process. onCreate compares the running
 * process name with the package name and returns early in any other process, so isLiving,
 * isAppActive, clib_intent and instance stay unset there. In the main process it creates the main
 * database, loads device environment info, installs the device-type callback, picks a language
 * and, when linkage is supported, creates the linkage manager and cache. The static ctx and
 * instance fields give other code access to the application. startService relies on clib_intent,
 * which only the main-process path creates.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.view.WindowManager;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuJiaTypeHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.CrashHandler;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.logger.LoggerConfig;
import com.galmevo.linkage.datas.LinkageCache;
import com.galmevo.linkage.datas.LinkageManager;
import com.videogo.openapi.EZOpenSDK;

import java.util.List;
import java.util.Locale;

public class CLibApplication extends Application {
	/**
	 * Set to this as the last step of onCreate in the main process.
	 */
	private static CLibApplication instance;
	public static boolean isOpenEques = true;
	protected CrashHandler crashHandle;
	private boolean isAppActive;
	private boolean isLiving;
	/**
	 * Captured at the very start of onCreate, so it is set in daemon processes too. It is null
	 * until onCreate runs.
	 */
	private static Context ctx;

	private android.view.WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
	/**
	 * Intent for CLibService, built only in the main process; startService does nothing while it
	 * is null.
	 */
	private Intent clib_intent;

	public WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}

	public boolean getisAppActive() {
		return isAppActive;
	}

	public boolean getIsLiving() {
		return isLiving;
	}

	public void setisAppActive(boolean is_active) {
		this.isAppActive = is_active;
	}

	public static Context getAppContext() {
		return ctx;
	}

	/**
	 * 获取Openapi句柄
	 */
	public static EZOpenSDK getOpenSDK() {
		return EZOpenSDK.getInstance();
	}

	public static CLibApplication getInstance() {
		if (instance == null) {
			instance = new CLibApplication();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ctx = getApplicationContext();

		LoggerConfig.initLogger(MyUtils.isApkDebugable(this));

		String curProcess = CLibService.getRunningProcessName(this);

		String curPackageName = getPackageName();
		Log.Activity.i("init Clib Application, curProcess:" + curProcess + " ,curPackageName = " + curPackageName);

		// 守护进程不做初始化
		if(!curPackageName.equals(curProcess)){
			Log.Activity.i("this is daemon process!");
			return;
		}
		// Reached only in the main process, so both flags stay false in a daemon process.
		isLiving = true;
		isAppActive = true;
		clib_intent = new Intent(getApplicationContext(), CLibService.class);

		System.out.println("----------------------------------------------------------");
		System.out.println("--------本程序由示例开发团队开发--------------");
		System.out.println("数据库准备...");
		SQLiteHelper.getInstance().create_main_db(this);

		System.out.println("配置文件转换处理...");

		System.out.println("初始化手机环境信息...");
		SystemInfo.getInstance().initConstantInfo(this);

		System.out.println("配置程序信息...");
		OnSetAppDevType();

		setAppLanguage();

		System.out.println("启动 Clib 服务...");
		// With linkage support, clib_app_type is forced to 7 before the linkage manager and cache
		// are created.
		if (Config.getInstance(this).is_support_linkage) {
			Config.getInstance(this).clib_app_type = 7;
			LinkageManager.getInstance();
			LinkageCache.getInstance(this).init();
		}
		System.out.println("程序启动结束，进入欢迎界面");
		System.out.println("-------------------------------------------------");
		// Stored after every setup step above, so it is not set by this method in a daemon
		// process.
		CLibApplication.instance = this;
	}

	/**
	 * Picks the language in three tiers: the saved setting if LanguageManager supports it, else
	 * the system locale's language code, else "en". For example, an unsupported saved value on a
	 * device whose locale is also unsupported ends as "en".
	 */
	private void setAppLanguage() {
		Config config = Config.getInstance(this);
		String language = config.getLanguage();
		if (LanguageManager.getInstance().isSupportLanguage(language)) {
			// 用户设置了的语言
		} else {
			// 取手机系统语言
			language = Locale.getDefault().getLanguage();
			if (LanguageManager.getInstance().isSupportLanguage(language)) {

			} else {
				language = "en";
			}
		}
		config.switchLanguage(language, getBaseContext());

	}

	public void stopClibService() {
		stopService(clib_intent);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public void startService() {
		if (clib_intent != null) {
			// Android 8.0 (API 26) and later need startForegroundService to start a service that
			// will run in the foreground; earlier versions use plain startService.
			if(Build.VERSION.SDK_INT >= 26){
				startForegroundService(clib_intent);
			}else{
				startService(clib_intent);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the current activity tracked by ActivityManagement reapplies its language, and only
		// when it is a BaseActivity.
		final Activity act = ActivityManagement.getInstance().currentActivity();
		if (act instanceof BaseActivity) {
			((BaseActivity) act).setSuperLanguage();
		}

	}

	/**
	 * 设置厂家
	 */
	protected void OnSetAppDevType() {
		// The callback must be registered before setConfig, because setConfig is reached by
		// reading it back through ShareData.
		ShareData.setDevTypeCallback(new WuJiaTypeHelper());
		ShareData.getDevTypeCallback().setConfig();
	}

	@SuppressWarnings("unused")
	private boolean isAppStarted() {
		// Returns true when a running process has this process's pid and a name equal to the
		// package name, meaning the current process is the main one.
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager
				.getRunningAppProcesses();
		String packageName = this.getPackageName();
		int currentPid = android.os.Process.myPid();

		for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
			if (processInfo.pid == currentPid
					&& packageName.equals(processInfo.processName)) {
				return true;
			}
		}
		return false;
	}
}
