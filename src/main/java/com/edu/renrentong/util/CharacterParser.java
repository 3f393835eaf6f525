/*
 * Turns names into uppercase, toneless pinyin keys for sorting and A–Z grouping. One eagerly
 * created instance holds a single output format, which is configured once in the private
 * constructor and used by every getSelling call.
 */
package com.edu.renrentong.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j），用于联系人按拼音排序、搜索和 A–Z 分组。
 */
public class CharacterParser {

	/**
	 * Eager singleton, so the format below is set up exactly once.
	 */
	private static final CharacterParser instance = new CharacterParser();

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public static CharacterParser getInstance() {
		return instance;
	}

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as V, so 女 becomes NV.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 排序键：名称的全拼（大写，多音字取第一个读音），如 赵老师 为 ZHAOLAOSHI；其他字符照原样
	 * （字母转大写）。不以 A–Z 开头时前加 "#"，名称为空时为 "#"。
	 */
	public String getSelling(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : (name == null ? "" : name.trim()).toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// pinyin4j returns null for characters that are not Chinese, so those pass through
			// uppercased: "abc" becomes "ABC". For a character with several readings, only the
			// first is used.
			sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(Character.toUpperCase(c)));
		}
		String s = sb.toString();
		// Keys that don't start with A–Z get a "#" prefix so they group together: "1班" becomes
		// "1BAN" and then "#1BAN". A blank name gives "#".
		return s.length() > 0 && s.charAt(0) >= 'A' && s.charAt(0) <= 'Z' ? s : "#" + s;
	}
}
