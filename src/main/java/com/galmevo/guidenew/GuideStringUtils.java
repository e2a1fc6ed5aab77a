package com.galmevo.guidenew;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Builds a guide page's description: the text in textSize pixels with the device name in
 * devNameSize pixels and devNameColor. The name takes the place of a "%s" in the text, or stands
 * on its own line above the text when the text has none.
 */
public class GuideStringUtils {

	public static SpannableStringBuilder getGuideString(String desc, int textSize, String devName, int devNameSize, int devNameColor) {
		SpannableStringBuilder builder = new SpannableStringBuilder(desc);
		int start = desc.indexOf("%s");
		if (start >= 0) {
			builder.replace(start, start + 2, devName);
		} else {
			start = 0;
			builder.insert(0, devName + "\n");
		}
		int end = start + devName.length();
		builder.setSpan(new AbsoluteSizeSpan(textSize), 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		builder.setSpan(new AbsoluteSizeSpan(devNameSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(devNameColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
}
