/*
 * Holds the push-notification registration settings that are exchanged with the native CLib layer.
 * resetApnsConfig fills the fields from the device, the context and the app's language setting.
 * setApnsConfig or queryApnsConfig then stamps the action and passes the whole object to
 * CLib.ClUserApnsConfig, and getApnsConfig reads a stored config back. The language field holds a
 * push-server sign, "CN" or "EN", derived from the configured language. isNeedRegist compares that
 * sign with the current one to decide whether registration must be repeated.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.os.Build;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.Locale;

/**
 * 用户推送配置
 */
public class ApnsConfig
{
    /** 推送的语言: 中文 */
    private static final String SF_CH = "CN";
    /** 推送的语言: 英文 */
    private static final String SF_EN = "EN";
	
    /** 查询 */
	public static final byte ACTION_QUERY = 0;
	/** 设置*/
	public static final byte ACTION_ADD = 1;
	
	/** 操作记录(查询/设置) */
	public byte action;
	/** 是否需要推送 */
	public boolean need_push;
	/** 证书id */
	public byte cert_id;
	/** token长度  */
	public byte token_len;
	/** 手机版本 */
	public String phone_ver;
	/** token */
	public String token;
	/** apns消息前缀 */
	public String msg_prefix;
	/** 语言 */
	public String language;
	/** 推送音乐 */
	public String push_music;
	/** 小米推送的包名*/
	public String mipush_packname;
	/** 小米推送的regid */
	public String regid;
	
	public ApnsConfig() {
		
	}

	/**
	 * Produces a config that is ready to send, with action ACTION_ADD and the fields filled as
	 * described in resetApnsConfig.
	 */
	public ApnsConfig(Context context, boolean needPush, String regid) {
		resetApnsConfig(context, needPush, regid);
	}

	/**
	 * 推送设置
	 *
	 * @param action 记录(查询/设置)
	 * @param need_push 是否需要推送
	 * @param phone_ver 手机版本
	 * @param msg_prefix apns消息前缀
	 * @param packname notisfication 的包名
	 */
    public ApnsConfig(byte action, boolean need_push, String phone_ver, String msg_prefix, String packname, String regid) {
		this.action = action;
		this.need_push = need_push;
		this.phone_ver = phone_ver;
		this.msg_prefix = msg_prefix;
		this.mipush_packname = packname;
		this.regid = regid;
	}

	/**
	 * Refills only the registration fields; cert_id, token_len, token and push_music keep whatever
	 * values they already had. Calling it again before sending makes language reflect the current
	 * app setting.
	 */
	public void resetApnsConfig(Context context, boolean needPush, String regid) {
		action = ACTION_ADD;
		this.need_push = needPush;
		
		phone_ver = Build.HARDWARE;
		// The prefix comes from a localized string resource, so its text follows the locale of the
		// given context.
		msg_prefix = context.getString(R.string.rf_alarm);
		
		String curLanSign = Config.getInstance(context).getLanguage();
		language = localLanguageToPushserverSign(curLanSign);
		
		this.mipush_packname = context.getPackageName();
		this.regid = regid;
	}
	
	/**
	 * 将本地语言标识转换为推送服务器语言标识，目前只支持CN和EN，其它语言暂默认为英语
	 * @param localSign 本地语言标识
	 * @return 推送语言标识
	 */
	private String localLanguageToPushserverSign(String localSign) {
		// An unsupported app language falls back to the system locale's language code. For
		// example, with an unsupported setting and a Chinese system locale, the code is "zh",
		// which gives "CN".
		boolean isSupport = LanguageManager.getInstance().isSupportLanguage(localSign);
		String supportSign = isSupport ? localSign : Locale.getDefault().getLanguage();

		// Only the exact code "zh" maps to "CN"; every other code, such as "fr", maps to "EN".
		return supportSign.equals("zh") ? SF_CH : SF_EN;
	}
	
	/**
	 * 判断是否需要重新注册， 推送关闭或者当前语言与注册时语言不同都应重新注册
	 * @return
	 */
	public boolean isNeedRegist() {
		// 推送关闭了， 重新注册以关闭推送
		if (!need_push) {
			// With push turned off, the result is always true, so a new registration carries
			// need_push false to the server.
			return true;
		}
		
		// 语言相同时不需要重新注册
		return !isSameToLocalLanguage();
	}
	
	/**
	 * 判断注册时的语言是否与当前语言相同
	 * @return
	 */
	private boolean isSameToLocalLanguage() {
		// Uses the application context, which lets callers check without passing a Context.
		String curLanSign = Config.getInstance(CLibApplication.getAppContext()).getLanguage();
        // Compares push-server signs, not raw language codes. Switching from "fr" to "de" maps
        // both to "EN", so no re-registration is needed.
        return localLanguageToPushserverSign(curLanSign).equals(language);
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n============= ApnsConfig ==============");
		sb.append("\naction = " + action);
		sb.append("\nneed_push = " + need_push);
		sb.append("\ncert_id = " + cert_id);
		sb.append("\ntoken_len = " + token_len);
		sb.append("\nphone_ver = " + phone_ver);
		sb.append("\ntoken = " + token);
		sb.append("\nmsg_prefix = " + msg_prefix);
		sb.append("\nlanguage = " + language);
		sb.append("\npush_music = " + push_music);
		sb.append("\nmipush_packname = " + mipush_packname);
		sb.append("\nregid = " + regid);
		
		sb.append("\n=======================================");
		return sb.toString();
	}
	
	public int setApnsConfig(int handle) {
		// Overwrites any action set by a constructor, so the same CLib call receives the add
		// action here and the query action in queryApnsConfig.
		action = ACTION_ADD;
		// Returns CLib's result code unchanged.
		return CLib.ClUserApnsConfig(handle, this);
	}
	
	public int queryApnsConfig(int handle) {
		action = ACTION_QUERY;
		return CLib.ClUserApnsConfig(handle, this);
	}
	
	/**
	 * Static read of the config stored on the native side for this handle; the object is built by
	 * CLib.
	 */
	public static ApnsConfig getApnsConfig(int handle) {
		return CLib.ClGetUserApnsConfig(handle);
	}

}
