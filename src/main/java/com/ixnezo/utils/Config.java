/*
 * Holds the app's build-time switches as public fields, and its user settings in one private
 * SharedPreferences file. Everything is reached through a lazily created singleton. Getters pass a
 * default to SharedPreferences, so a key that was never written yields that default. Setters write
 * with apply(), which updates memory at once and saves to disk later.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.widget.ListView;

import com.galmevo.airplug.CLibApplication;
import com.ixnezo.clib.CLibInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuJiaTypeHelper;
import com.ixnezo.view.MoreMenu;

import java.util.Locale;
import java.util.UUID;

/**
 * The app's settings: build-time switches as fields, user settings kept in SharedPreferences.
 */
public class Config {
	/**
	 * Name of the preferences file; every stored setting, including callers' own keys, shares it.
	 */
	private static final String PREFS = "config";
	private static Config instance;

	/**
	 * Static, so the values are shared by the whole process.
	 */
	public static boolean IS_SUPPORT_WUKONG_PANEL = true;
	public static String userName = "";
	public static String password = "";

	public String airplug_vendorid = "nologo";
	public String airplug_apptype = "public";
	public int clib_app_type = 1;
	public boolean isClibInit = false;
	public boolean isGoogleType = false;
	public boolean is_copy_no_support_dev = false;
	public boolean is_expo = false;
	public boolean is_huton_expo = false;
	public boolean is_show_all_type = false;
	public boolean supportFAQ = false;
	public boolean use_local_about = false;
	public boolean is_support_ad = true;
	public boolean is_support_add_guide = true;
	public boolean is_support_app_upgrade = true;
	public boolean is_support_auto_jump = false;
	public boolean is_support_background = true;
	public boolean is_support_banner = true;
	public boolean is_support_child_lock = true;
	public boolean is_support_chinese = true;
	public boolean is_support_dev_display_stat = true;
	public boolean is_support_gohome = false;
	public boolean is_support_group = true;
	public boolean is_support_guide = true;
	public boolean is_support_hutlon_custom = true;
	public boolean is_support_linkage = true;
	public boolean is_support_phone = true;
	public boolean is_support_scan_invite = true;
	public boolean is_support_setting = true;
	public boolean is_support_show_about_detail = false;
	public boolean is_support_show_airplug_webview = false;
	public boolean is_support_sliding_left_menu_list = true;
	public boolean is_support_temp_set = true;
	public boolean is_support_white_bg_menu = false;
	/**
	 * Stays null unless a vendor sets it.
	 */
	public BannerImgCustomInterface bannerImgCustomInterface = null;
	public LanguageManager languageManager = LanguageManager.getInstance();

	private final Context context;
	private final SharedPreferences sp;
	private CLibInfo clibInfo;

	/** A vendor's own banner pictures and links, replacing the downloaded ones. */
	public interface BannerImgCustomInterface {
		int[] getImgResIds(Context context);

		String[] getWebUrls(Context context);
	}

	private Config(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Opened once in the constructor; every getter and setter below reads this same instance.
		this.sp = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized Config getInstance(Context context) {
		if (instance == null) {
			instance = new Config(context);
		}
		return instance;
	}

	/**
	 * Uses the application's global context, so it works without a caller context.
	 */
	public static Config getInstance() {
		return getInstance(CLibApplication.getAppContext());
	}

	/**
	 * Uses ANDROID_ID when it is present. Otherwise it makes a random UUID on the first call and
	 * stores it, so later calls return the same value.
	 */
	public static String getUniqueID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			Config cfg = getInstance(context);
			id = cfg.sp.getString("unique_id", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				cfg.sp.edit().putString("unique_id", id).apply();
			}
		}
		return id;
	}

	private boolean getBool(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	private void putBool(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	private String getStr(String key) {
		// A missing key reads as an empty string, not null.
		return sp.getString(key, "");
	}

	private void putStr(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public boolean isWujia() {
		// Is true only when the registered device-type callback is a WuJiaTypeHelper.
		return ShareData.getDevTypeCallback() instanceof WuJiaTypeHelper;
	}

	public boolean isWujiaListInTabPage() {
		return false;
	}

	public boolean isAppSupportDevice(int subType, int extType) {
		// Is false when no device-type callback has been registered.
		return ShareData.getDevTypeCallback() != null && ShareData.getDevTypeCallback().isSupportDev(subType, extType);
	}

	/** Hook where a vendor adds its own items to the list page's menu. */
	public void setListMoreMenu(MoreMenu moreMenu) {
	}

	/** Hook where a vendor puts its own header on the menu list; true when it did. */
	public boolean setListMoreMenuHeaderViewCustom(ListView listView) {
		return false;
	}

	public CLibInfo getCLibInfo() {
		return clibInfo;
	}

	public void setCLibInfo(CLibInfo info) {
		clibInfo = info;
	}

	public String getLanguage() {
		return getStr("language");
	}

	public void setLanguage(String language) {
		putStr("language", language);
	}

	/** Applies a supported language (else the default one) to the context's resources and saves it. */
	public String switchLanguage(String language, Context ctx) {
		// An unsupported code is replaced by the language manager's default, and that replacement
		// is what gets stored and returned.
		if (!languageManager.isSupportLanguage(language)) {
			language = languageManager.getDefLanguage();
		}
		setLanguage(language);
		Locale locale = new Locale(language);
		// Changes the default locale of the whole process, not just this context.
		Locale.setDefault(locale);
		Resources res = ctx.getResources();
		Configuration conf = res.getConfiguration();
		conf.setLocale(locale);
		// Only the resources of the given context see the new locale.
		res.updateConfiguration(conf, res.getDisplayMetrics());
		return language;
	}

	/**
	 * Any lookup failure becomes null, which the version getters below turn into their defaults.
	 */
	private PackageInfo packageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public String getLocalVersion() {
		PackageInfo info = packageInfo();
		// Returns "" when the package info or its version name is missing.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public String getLocalVersionName() {
		return getLocalVersion();
	}

	public int getVersionCode() {
		PackageInfo info = packageInfo();
		// Returns 0 when the package info can't be read.
		return info == null ? 0 : info.versionCode;
	}

	public String getAppNewVersion() {
		return getStr("app_new_version");
	}

	public void setAppNewVersion(String version) {
		putStr("app_new_version", version);
	}

	public boolean getUpdateAlert() {
		return getBool("update_alert", true);
	}

	public void setUpdateAlert(boolean enable) {
		putBool("update_alert", enable);
	}

	public int getAppStyle() {
		// Uses the cold-colour style until a style is stored.
		return sp.getInt("app_style", AppStyleManager.STYLE_COLDCOLOR);
	}

	public void setAppStyle(int style) {
		sp.edit().putInt("app_style", style).apply();
	}

	public boolean getAirPlugIsPhoneUser() {
		// Until a value is stored, the default follows the is_support_phone switch.
		return getBool("is_phone_user", is_support_phone);
	}

	public void setAirPlugIsPhoneUser() {
		// Can only store true; nothing here sets it back to false.
		putBool("is_phone_user", true);
	}

	public boolean getAirPlugIsPrompted() {
		return getBool("is_prompted", false);
	}

	public void setAirPlugIsPrompted() {
		putBool("is_prompted", true);
	}

	public boolean isPrefPhoneUser() {
		return getBool("pref_phone_user", false);
	}

	public void setPrefPhoneUser(boolean phoneUser) {
		putBool("pref_phone_user", phoneUser);
	}

	public boolean getShowGuide() {
		return getBool("show_guide", true);
	}

	public void setShowGuide(boolean show) {
		putBool("show_guide", show);
	}

	public boolean getGuidedSign(String key) {
		// Callers supply the key, so it must not collide with the fixed keys used elsewhere in
		// this file.
		return getBool(key, false);
	}

	public void setGuidedSign(String key, boolean guided) {
		putBool(key, guided);
	}

	public boolean haveShowFloatTip() {
		return getBool("float_tip_shown", false);
	}

	public void setShowFloatTip() {
		putBool("float_tip_shown", true);
	}

	public boolean isExitSafely() {
		return getBool("exit_safely", false);
	}

	public void setExitSafely(boolean safely) {
		putBool("exit_safely", safely);
	}

	public boolean getSoundEnable() {
		return getBool("sound_enable", true);
	}

	public void setSoundEnable(boolean enable) {
		putBool("sound_enable", enable);
	}

	public boolean getViabrateEnable() {
		return getBool("vibrate_enable", true);
	}

	public void setViabrateEnable(boolean enable) {
		putBool("vibrate_enable", enable);
	}

	public boolean getDetectEnable() {
		return getBool("detect_enable", false);
	}

	public void setDetectEnable(boolean enable) {
		putBool("detect_enable", enable);
	}

	public boolean getFacedetectorEnable() {
		return getBool("facedetector_enable", false);
	}

	public void setFacedetectorEnable(boolean enable) {
		putBool("facedetector_enable", enable);
	}

	public boolean getFingerprintEnable() {
		return getBool("fingerprint_enable", false);
	}

	public void setFingerprintEnable(boolean enable) {
		putBool("fingerprint_enable", enable);
	}

	public boolean getGwNewDevAlert() {
		return getBool("gw_new_dev_alert", false);
	}

	public void setGwNewDevAlert(boolean alert) {
		putBool("gw_new_dev_alert", alert);
	}

	public boolean getPushEnable(String sn) {
		// Stored per serial; for example "A1" uses key "push_enable_A1". It defaults to enabled.
		return getBool("push_enable_" + sn, true);
	}

	public void setPushEnable(String sn, boolean enable) {
		putBool("push_enable_" + sn, enable);
	}

	public void setXMPushRegID(String regId) {
		putStr("xm_push_reg_id", regId);
	}

	/** 1: Celsius, 2: Fahrenheit. */
	public int getTempUnit() {
		// Defaults to 1, Celsius.
		return sp.getInt("temp_unit", 1);
	}

	public void setTempUnit(int unit) {
		sp.edit().putInt("temp_unit", unit).apply();
	}

	public String getuserPass() {
		return getStr("user_pass");
	}

	public void setUserPass(String pass) {
		putStr("user_pass", pass);
	}

	public boolean isLinakgeFirstRun() {
		return getBool("linkage_first_run", true);
	}

	public void setLinkageFirstRun() {
		putBool("linkage_first_run", false);
	}

	public String getLinakgeUser() {
		return getStr("linkage_user");
	}

	public void setLinkageUser(String name) {
		putStr("linkage_user", name);
	}

	public String getLinkageUserPwd(String user) {
		// Reads the stored value back through MyCrypt with mode 0. A missing entry passes "" to
		// the decryption.
		return MyCrypt.decrypt_passwd(0, getStr("linkage_pwd_" + user));
	}

	public void setLinkageUserPwd(String user, String pwd) {
		// Stored under a per-user key after MyCrypt with mode 0, the same mode used when reading.
		putStr("linkage_pwd_" + user, MyCrypt.encrypt_passwd(0, pwd));
	}

	public int getCurLinkageCommunityId() {
		return sp.getInt("cur_community_id", 0);
	}

	public void setCurLinkageCommunityId(int id) {
		sp.edit().putInt("cur_community_id", id).apply();
	}

	public String getLastInputCommunityName() {
		return getStr("last_community_name");
	}

	public void setLastInputCommunityName(String name) {
		putStr("last_community_name", name);
	}

	public String getHutlonAdminPwd(long sn) {
		// Kept per lock serial, alongside the time stamp below.
		return getStr("hutlon_admin_pwd_" + sn);
	}

	public void setHutlonAdminPwd(long sn, String pwd) {
		putStr("hutlon_admin_pwd_" + sn, pwd);
	}

	public long getHutlonAdminTimeStamp(long sn) {
		// Returns 0 when no time stamp has been stored for that serial.
		return sp.getLong("hutlon_admin_time_" + sn, 0);
	}

	public void setHutlonAdminTimeStamp(long sn, long time) {
		sp.edit().putLong("hutlon_admin_time_" + sn, time).apply();
	}

	public int restoreIntValue(String key) {
		// Any key in the shared file; a missing one reads as 0.
		return sp.getInt(key, 0);
	}

	/**
	 * The value comes before the key, the reverse of the other setters.
	 */
	public void storeIntValue(int value, String key) {
		sp.edit().putInt(key, value).apply();
	}
}
