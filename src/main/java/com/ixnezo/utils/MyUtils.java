/*
 * Static helpers used across the pages. Serial numbers are zero-padded to twelve digits and can be
 * cut to their last four for display. Pixel and temperature values are converted with the display
 * metrics and the unit stored in Config. Library event numbers are sorted into groups by range or
 * by list. Device look-ups walk the UserManager's users and devices, so they see only what that
 * manager holds at the time. The only state kept here is the last click time used by
 * isFastDoubleClick.
 */
package com.ixnezo.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.galmevo.airplug.CLibApplication;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/** Small helpers shared by the pages: serial numbers, units, screen sizes, device look-ups. */
public class MyUtils {
	/**
	 * A serial number text must be exactly twelve digits, the same width FormatSn's zero padding
	 * produces.
	 */
	private static final Pattern SN_PATTERN = Pattern.compile("\\d{12}");
	/**
	 * Eleven digits starting with 1.
	 */
	private static final Pattern PHONE_PATTERN = Pattern.compile("1\\d{10}");
	private static final long FAST_CLICK_MS = 500;
	/**
	 * One time shared by every caller of isFastDoubleClick, so a tap on one button affects the
	 * check for any other.
	 */
	private static long lastClickTime;

	public static String FormatSn(long sn) {
		return String.format("%012d", sn);
	}

	public static String FormatSn(int sn) {
		return FormatSn((long) sn);
	}

	public static String formatSnShow(long sn) {
		return FormatSn(sn);
	}

	public static String formatSnShow(Long sn) {
		return sn == null ? "" : formatSnShow(sn.longValue());
	}

	/** The last four digits of the serial number. */
	public static String formatSnLast4Show(long sn) {
		return formatSnLast4Show(FormatSn(sn));
	}

	public static String formatSnLast4Show(Long sn) {
		return sn == null ? "" : formatSnLast4Show(sn.longValue());
	}

	public static String formatSnLast4Show(String sn) {
		if (sn == null) {
			return "";
		}
		// A string of four characters or fewer is returned whole; e.g. sn 7 pads to 000000000007
		// and shows as 0007.
		return sn.length() <= 4 ? sn : sn.substring(sn.length() - 4);
	}

	public static String FormatSnLastSet(long sn) {
		return formatSnLast4Show(sn);
	}

	public static boolean isSn(String str) {
		return str != null && SN_PATTERN.matcher(str).matches();
	}

	public static boolean isPhoneNumber(String str) {
		return str != null && PHONE_PATTERN.matcher(str).matches();
	}

	public static boolean isArrayEmpty(int[] array) {
		return array == null || array.length == 0;
	}

	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		// The time is updated even when a click counts as fast. E.g. for taps at 1000, 1400 and
		// 1800 ms, each is within 500 ms of the one before, so every tap but the first returns
		// true.
		boolean fast = now - lastClickTime < FAST_CLICK_MS;
		lastClickTime = now;
		return fast;
	}

	public static boolean isApkDebugable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isFlyme() {
		return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
	}

	public static boolean isSupportFloatWindow(Context context) {
		if (Build.VERSION.SDK_INT >= 23) {
			return Settings.canDrawOverlays(context);
		}
		AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		// Below API 23 the app-ops check is used instead, and a missing AppOpsManager is treated
		// as allowed.
		return ops == null || ops.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
				context.getApplicationInfo().uid, context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
	}

	/** Opens the page where the user allows the floating window. */
	public static void openMiuiPermissionActivity(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + activity.getPackageName()));
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			// Where the system has no such page, the failure is only logged.
			Log.Activity.e("no overlay permission page: " + e);
		}
	}

	/* ---------- units ---------- */

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds positive results half up; e.g. 10 dp at density 2.75
		// gives 27.5 + 0.5, so 28 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2sp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** Centigrade to Fahrenheit, as the callers use it (22 gives 71.6). */
	public static float fah2centi(float centi) {
		return centi * 9 / 5 + 32;
	}

	private static boolean isFahrenheit(Context ctx) {
		// A stored temperature unit of 2 means Fahrenheit; any other value keeps centigrade.
		return Config.getInstance(ctx).getTempUnit() == 2;
	}

	/** A centigrade value in the unit the user chose. */
	public static int getDisplayTemp(Context ctx, int centi) {
		// Rounded to whole degrees; e.g. 21 gives 69.8, returned as 70.
		return isFahrenheit(ctx) ? Math.round(fah2centi(centi)) : centi;
	}

	public static float getDisplayTemp(Context ctx, float centi) {
		return isFahrenheit(ctx) ? fah2centi(centi) : centi;
	}

	public static String getTempUintString(Context ctx) {
		return isFahrenheit(ctx) ? "\u2109" : "\u2103";
	}

	/** The temperature a linkage snapshot keeps, in the user's unit. */
	public static int getSnapshotFahTemp(int centi) {
		return getDisplayTemp(CLibApplication.getAppContext(), centi);
	}

	/** value rounded half up to the given number of decimals. */
	public static Float getFormat(float value, int scale) {
		// Going through Float.toString rounds the float's short decimal form rather than its exact
		// binary value; e.g. 2.345f with scale 2 gives 2.35.
		return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static Float getFormat(Float value, int scale) {
		return getFormat(value == null ? 0f : value.floatValue(), scale);
	}

	public static String formatFloatAccuracy(float value, int scale) {
		// toPlainString keeps trailing zeros and avoids exponent notation; e.g. 1.5 with scale 2
		// gives "1.50".
		return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** The last num decimal digits of value, most significant first (12345, 8 gives 0,0,0,1,2,3,4,5). */
	public static int[] getIntArry(long value, int num) {
		int[] ret = new int[num];
		long v = Math.abs(value);
		// Digits are taken from the right, so higher digits beyond num are dropped and the sign is
		// ignored; e.g. 12345 with num 3 gives 3,4,5.
		for (int i = num - 1; i >= 0; i--) {
			ret[i] = (int) (v % 10);
			v /= 10;
		}
		return ret;
	}

	/** The index-th (1 based) of the localized numbers. */
	public static String toChinesNormalNum(String[] numbers, int index) {
		if (numbers == null || index < 1 || index > numbers.length) {
			// With no array, or an index outside 1..length, the result falls back to the index as
			// plain digits; e.g. 0 gives "0".
			return String.valueOf(index);
		}
		return numbers[index - 1];
	}

	/* ---------- screen ---------- */

	private static DisplayMetrics metrics() {
		return CLibApplication.getAppContext().getResources().getDisplayMetrics();
	}

	public static int getGuideScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getGuideScreenHeight() {
		return metrics().heightPixels;
	}

	/** The whole display's height, system bars included. */
	public static int getRealScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics measures the physical display, unlike the application metrics used by the
		// two methods above.
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		return dm.heightPixels;
	}

	/* ---------- events ---------- */

	public static boolean isLaEvent(int event) {
		return event >= CLib.LA_BEGIN && event <= CLib.LA_END;
	}

	/** Events after which a device's info is read again. */
	public static boolean isDevInfoRefreshEvent(int event) {
		// The user-event range includes both of its ends, while the IE range stops just before
		// SAE_BEGIN.
		return (event >= CLib.UE_LOGOUT && event <= CLib.UE_INFO_MODIFY) || event == CLib.COMMON_UE_DEV_ERR_PUSH_MSG
				|| (event >= CLib.IE_BEGIN && event < CLib.SAE_BEGIN)
				|| event == CLib.SAE_RF_DEV_ALARM_INFO || event == CLib.SAE_RF_DEV_COMM_ALARM_INFO;
	}

	/** Linkage events after which JniDataThread reads the user's homes (LA_USER_CHANGED) or the home again. */
	public static boolean isLaInfoRefreshEvent(int event) {
		// binarySearch finds events reliably only while the listed constants are in ascending
		// order, so a new event must be inserted in its place in that order.
		return java.util.Arrays.binarySearch(new int[] { CLib.LA_USER_CHANGED, CLib.LA_HOME_CHANGED,
				CLib.LA_HOME_ADDDEV_FAILED, CLib.LA_HOME_ADDDEV_CHANGED, CLib.LA_HOME_REMOVEDEV_FAILED,
				CLib.LA_SHARE_REQ_SUCCESSED, CLib.LA_LINK_CONF_EXEC_SUCCESSED, CLib.LA_LABEL_ADD_SUCCESS,
				CLib.LA_LABEL_DEL_SUCCESS, CLib.LA_LABEL_BIND_SUCCESS, CLib.LA_SHORTCUT_ADD_SUCCESSD,
				CLib.LA_SHORTCUT_DEL_SUCCESSD, CLib.LA_DICT_MODIFY, CLib.LA_DICT_SET_SUCCESS,
				CLib.LA_DICT_DEL_SUCCESS }, event) >= 0;
	}

	/* ---------- devices ---------- */

	public static boolean isObjHandle(int handle) {
		return UserManager.sharedUserManager().findObjectByHandle(handle) != null;
	}

	public static boolean isSlaveHandle(int handle) {
		// A handle of an object that is not a Slave, or of no object at all, gives false.
		return UserManager.sharedUserManager().findObjectByHandle(handle) instanceof Slave;
	}

	/** The device with this handle; for a slave's handle, the slave's own device view. */
	public static DevInfo getDevByHandle(int handle, boolean isPhoneUser) {
		DevInfo owner = null;
		for (UserInfo user : UserManager.sharedUserManager().getAllUserInfo()) {
			if (user == null || user.dev == null) {
				continue;
			}
			for (DevInfo dev : user.dev) {
				if (dev == null) {
					continue;
				}
				// A device's own handle wins at once, even over a device found earlier as an
				// owner.
				if (dev.handle == handle) {
					return dev;
				}
				// The first device that holds the handle among its objects is kept as a fallback
				// while the search goes on.
				if (owner == null && dev.findObjByHandle(handle) != null) {
					owner = dev;
				}
			}
		}
		// With no direct match, the slave comes back wrapped as a device built from its owner; the
		// result is null when no device knows the handle.
		return owner == null ? null : DevInfo.buildRFSlaveVirtualDevInfo(handle, owner);
	}

	/** Like getDevByHandle, but a handle of one of a device's objects gives that device. */
	public static DevInfo getDevByUnkownTypeHandle(int handle, boolean isPhoneUser) {
		DevInfo dev = getDevByHandle(handle, isPhoneUser);
		// When neither a device nor an owner is found, falls back to the UserManager's master for
		// the handle.
		return dev != null ? dev : UserManager.sharedUserManager().findMasterByHandle(handle);
	}

	public static Slave getSlaveBySlaveHandle(int handle, boolean isPhoneUser) {
		Obj obj = UserManager.sharedUserManager().findObjectByHandle(handle);
		return obj instanceof Slave ? (Slave) obj : null;
	}
}
