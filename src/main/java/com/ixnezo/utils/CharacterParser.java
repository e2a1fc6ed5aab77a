package com.ixnezo.utils;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Spells Chinese text in pinyin (other characters stay), for sorting names. */
public class CharacterParser {
	private static final CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}

	public String getSelling(String chs) {
		try {
			return ToPinYin.getPinYin(chs);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return chs;
		}
	}
}
