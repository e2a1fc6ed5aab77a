/*
 * Keeps one lazily created registry of open activities, as a stack of activity-plus-extras entries
 * with the newest on top. It remembers the name and extras of the last added entry or, after a
 * removal, of the new top entry. Removal and lookup by instance match on class name, so the first
 * entry of that class from the bottom is the one affected. It finishes activities one at a time,
 * by class, all at once or all but one, and it runs the app's exit sequence. It also tracks a main
 * activity and reports whether the process is in the foreground.
 */
package com.ixnezo.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.coolerfall.daemon.DaemonHelper;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.BridgeActivity;
import com.galmevo.airplug.CLibApplication;

import java.util.List;
import java.util.Stack;

/**
 * Activity 堆栈管理
 * 
 */
public class ActivityManagement {
	private static ActivityManagement instance;

	private Stack<ActivityData> activityStack;
	private String LastActivityName;
	private Bundle LastActivityExtras;

	private ActivityData mainActivity;

	private ActivityManagement() {
		activityStack = new Stack<ActivityData>();
	}

	public static ActivityManagement getInstance() {
		if (instance == null) {
			instance = new ActivityManagement();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity, Bundle Extras) {
		activityStack.add(new ActivityData(activity, Extras));
		LastActivityName = activity.getClass().getName();
		LastActivityExtras = Extras;
	}

	/**
	 * 获取当前Activity堆栈顶部的Activity
	 */
	public Activity currentActivity() {
		if (activityStack.empty())
			return null;
		return activityStack.lastElement().activity;
	}

	/**
	 * 结束当前Activity（堆栈顶部Activity）
	 */
	public void finishActivity() {
		if (activityStack.empty())
			return;
		Activity activity = activityStack.lastElement().activity;
		// Goes through the by-instance overload, which removes the first entry of the same class
		// rather than necessarily the top one.
		finishActivity(activity);
	}

	/**
	 * 结束指定的Activity(重载)
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			removeActivity(activity);
			activity.finish();
		}
	}

	/**
	 * 删除指定的Activity
	 */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			for (int i = 0; i < activityStack.size(); i++) {
				if (activityStack.get(i).activity.getClass().getName()
						.equals(activity.getClass().getName())) {
					activityStack.remove(i);
					break;
				}
			}
		}
		// These are refreshed only while entries remain; once the stack empties, the last name and
		// extras keep their earlier values.
		if (!activityStack.isEmpty()) {
			LastActivityName = activityStack.peek().activity.getClass()
					.getName();
			LastActivityExtras = activityStack.peek().Extras;
		}
	}

	// 检测 某个Activity是否存在
	public boolean checkHasActivity(Activity activity) {
		if (activity != null) {
			for (int i = 0; i < activityStack.size(); i++) {
				if (activityStack.get(i).activity.getClass().getName()
						.equals(activity.getClass().getName())) {
					return true;
				}
			}
		}
		return false;
	}

	public Bundle getLastActivityExtras() {
		return LastActivityExtras;
	}

	public int getCount() {
		return activityStack.size();
	}

	public String getLastActivityName() {
		return LastActivityName;
	}

	/**
	 * 结束指定类名的Activity
	 */
	public void finishActivity(Class<?> cls) {
		// finishActivity removes the entry from the stack being iterated, so the loop must break
		// at once; continuing would make the iterator throw ConcurrentModificationException.
		for (ActivityData activity : activityStack) {
			if (activity.activity.getClass().equals(cls)) {
				finishActivity(activity.activity);
				break;
			}
		}
	}

	/**
	 * 通过类名找到已打开的某个Activity(在结束或者某些操作时判断某个Activity是否存在使用)
	 */
	public Activity getActivityByClassName(Class<?> cls) {
		for (ActivityData activity : activityStack) {
			if (activity.activity.getClass().equals(cls)) {
				return activity.activity;
			}
		}
		return null;
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		for (ActivityData activity : activityStack) {
			if (null != activity) {
				activity.activity.finish();
			}
		}
		// The stack is cleared after the loop rather than entry by entry, so the iteration is
		// never disturbed.
		activityStack.clear();
	}

	/**
	 * 结束除指定之外的所有Activity
	 */
	public void finishOtherActivity(Activity activity) {
		ActivityData bActivity = null;
		// Entries of other classes are finished unless they are BridgeActivity, but every entry is
		// dropped from the stack. If several entries share the kept class, the last one wins.
		for (ActivityData acti : activityStack) {
			if (!acti.activity.getClass().equals(activity.getClass())) {
				if (!acti.activity.getClass().getName()
						.equals(BridgeActivity.class.getName())) {
					acti.activity.finish();
				}
			}
			if (acti.activity.getClass().equals(activity.getClass())) {
				bActivity = acti;
			}
		}
		activityStack.clear();
		activityStack.add(bActivity);
	}
	
	public static class ActivityData{
		public Activity activity;
		public Bundle Extras;
		
		public ActivityData(Activity ac, Bundle Extras){
			this.activity = ac;
			this.Extras = Extras;
		}
	}
	
	/**
	 * 
	 * @param act
	 * @param exitOneKey exitOneKey 为false时先注销所有用户
	 */
	public void AppExit(Activity act,boolean exitOneKey) {
		// When exitOneKey is false, all users are logged out first. Then the exit flag is saved,
		// the daemon and the service are stopped, and any tracked activities are finished.
		if(!exitOneKey)
		{
			UserManager.sharedUserManager().logoutAllUsers();
		}
		Config.getInstance(act).setExitSafely(true);
		DaemonHelper.stopDaemon(act);
		CLibApplication app = (CLibApplication)act.getApplication();
		if(app!=null)
		{
			app.stopClibService();
		}
		if(activityStack.size()>0)
			finishAllActivity();
		
	}
	
	/**
	 * 
	 * @param exitOneKey exitOneKey 为true时表示仅退出Activity栈，资源清理由调用者完成，为false表示应用完全退出，需要进行所有资源清理
	 */
	public void AppExit(Boolean exitOneKey) {
		// The activities are finished first. exitOneKey is unboxed, so it must not be null. With
		// false, the exit flag is saved and the daemon stopped before the process is killed,
		// because nothing after killProcess on its own pid gets to run.
		finishAllActivity();
		if(!exitOneKey)
		{
			Config.getInstance(CLibApplication.getAppContext())
					.setExitSafely(true);
			DaemonHelper.stopDaemon(CLibApplication.getAppContext());
			// Tell the system to cleanup the memory
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	public void setMainActivity(ActivityData mainActivity) {
		this.mainActivity = mainActivity;
	}

	public ActivityData getMainActivity() {
		return mainActivity;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void checkMainActivityAlive(){
		if (mainActivity != null) {
			if (mainActivity.activity != null) {
				Activity activity = mainActivity.activity;
				// isDestroyed exists only from API 17, so older systems can only check
				// isFinishing; either way a dying main activity is dropped.
				if (Build.VERSION.SDK_INT >= 17) {
					if (activity.isFinishing() || activity.isDestroyed()) {
						mainActivity = null;
					}
				} else {
					if (activity.isFinishing()) {
						mainActivity = null;
					}
				}

			}
		}
	}

	public static boolean isAppOnForeground(Context context) {
		if (context == null) {
			return false;
		}
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		int j = android.os.Process.myPid();
		// Only the entry with this process's pid and a name equal to the package decides the
		// result, and only IMPORTANCE_FOREGROUND counts as foreground. A process running under
		// another name returns false.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.pid == j && packageName.equals(appProcess.processName)) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

}
