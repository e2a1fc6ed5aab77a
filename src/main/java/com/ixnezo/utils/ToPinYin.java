/*
 * Converts text to pinyin without tone marks, writing ü as v. Each Chinese character becomes its
 * first listed reading with the first letter upper-cased, and other characters are copied
 * unchanged, so "北京a" gives "BeiJinga".
 */
package com.ixnezo.utils;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ToPinYin {

	public static List<String> getPinyinList(List<String> chineseList) {
		List<String> pinyinList = new ArrayList<String>();
		// An entry whose conversion throws is skipped, so the result can be shorter than the input
		// and its positions may no longer line up.
		for(String chinese : chineseList) 
			try {
				pinyinList.add(getPinYin(chinese));
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		return pinyinList;
	}
	public static String getPinYin(String inputString) throws BadHanyuPinyinOutputFormatCombination {
		char[] input = inputString.toCharArray();
		String pinyinStr = "";
		for (int i = 0; i < input.length; i++) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(input[i]
					, getDefaultOutputFormat());
			// A null array means the character has no reading, as with a Latin letter or digit.
			if (pinyin != null) {
				pinyinStr += String.valueOf(pinyin[0].charAt(0)).toUpperCase().concat(pinyin[0].substring(1));
			} else {
				pinyinStr += input[i];
			}
				
		}
		return pinyinStr;
	}
	private static HanyuPinyinOutputFormat getDefaultOutputFormat() {
		HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
		outputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		return outputFormat;
	}
}
