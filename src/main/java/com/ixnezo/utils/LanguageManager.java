package com.ixnezo.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Locale;

/** The languages the app supports and the one in use. */
public class LanguageManager {
	public enum LanguageId {
		LANG_ZH("zh"), LANG_EN("en"), LANG_FR("fr");

		public final String sign;

		LanguageId(String sign) {
			this.sign = sign;
		}
	}

	private static LanguageManager instance;
	private final ArrayList<String> supportLanguages = new ArrayList<String>();

	private LanguageManager() {
		supportLanguages.add(LanguageId.LANG_ZH.sign);
		supportLanguages.add(LanguageId.LANG_EN.sign);
	}

	public static synchronized LanguageManager getInstance() {
		if (instance == null) {
			instance = new LanguageManager();
		}
		return instance;
	}

	public ArrayList<String> getSupportLanguages() {
		return supportLanguages;
	}

	public boolean isSupportLanguage(String language) {
		return language != null && supportLanguages.contains(language);
	}

	public String getDefLanguage() {
		return LanguageId.LANG_EN.sign;
	}

	/** True when the language in use is the given one. */
	public boolean isLanguage(LanguageId id) {
		return id.sign.equals(Locale.getDefault().getLanguage());
	}

	/** A context whose resources use the given language (the default one when unsupported). */
	public Context attachBaseContext(Context base, String language) {
		if (!isSupportLanguage(language)) {
			language = getDefLanguage();
		}
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration conf = new Configuration(base.getResources().getConfiguration());
		conf.setLocale(locale);
		return base.createConfigurationContext(conf);
	}
}
