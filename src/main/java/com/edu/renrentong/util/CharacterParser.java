package com.edu.renrentong.util;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * 汉字转拼音，用于联系人按 A–Z 排序和分组。
 * <p>
 * Android 10（API 29）及以上用系统 ICU 的 "Han-Latin" 转写；更早的系统或转写不可用时，
 * 按 GB2312 一级汉字的拼音顺序分段取首字母（一级汉字即常用字，覆盖常见姓氏）。
 */
public class CharacterParser {

	private static final CharacterParser instance = new CharacterParser();

	/** GB2312 一级汉字（按拼音排序）中各首字母的起始区位码，最后一项为结束位置 */
	private static final int[] SECTION_START = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
			3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
	/** 与 SECTION_START 各段对应的首字母（没有以 I、U、V 开头的拼音） */
	private static final char[] SECTION_LETTER = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K',
			'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

	private Object transliterator;
	private boolean transliteratorTried;

	public static CharacterParser getInstance() {
		return instance;
	}

	private CharacterParser() {
	}

	/**
	 * 排序键：名称第一个字的拼音首字母（大写 A–Z）；英文字母开头时取该字母的大写；
	 * 其他字符开头、或名称为空时为 "#"。
	 */
	public String getSelling(String name) {
		if (name == null) {
			return "#";
		}
		String s = name.trim();
		if (s.length() == 0) {
			return "#";
		}
		int cp = s.codePointAt(0);
		char letter = firstLetter(new String(Character.toChars(cp)));
		return letter == 0 ? "#" : String.valueOf(letter);
	}

	/**
	 * 一个字符的拼音首字母（大写），不是字母也不是可识别的汉字时为 0
	 */
	private char firstLetter(String ch) {
		char c = ch.charAt(0);
		if (c < 128) {
			return Character.isLetter(c) ? Character.toUpperCase(c) : 0;
		}
		String latin = transliterate(ch);
		if (latin != null) {
			for (int i = 0; i < latin.length(); i++) {
				char l = latin.charAt(i);
				if (l < 128 && Character.isLetter(l)) {
					return Character.toUpperCase(l);
				}
			}
		}
		return gb2312Letter(ch);
	}

	private synchronized String transliterate(String ch) {
		if (Build.VERSION.SDK_INT < 29) {
			return null;
		}
		if (!transliteratorTried) {
			transliteratorTried = true;
			try {
				transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
			} catch (Throwable e) {
				transliterator = null;
			}
		}
		if (transliterator == null) {
			return null;
		}
		try {
			String out = ((android.icu.text.Transliterator) transliterator).transliterate(ch);
			// 未转写的汉字会原样返回
			return out.equals(ch) ? null : out.toLowerCase(Locale.ROOT);
		} catch (Throwable e) {
			return null;
		}
	}

	private char gb2312Letter(String ch) {
		byte[] bytes;
		try {
			bytes = ch.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
		if (bytes.length != 2) {
			return 0;
		}
		int area = (bytes[0] & 0xff) - 0xA0;
		int pos = (bytes[1] & 0xff) - 0xA0;
		int code = area * 100 + pos;
		if (code < SECTION_START[0] || code >= SECTION_START[SECTION_START.length - 1]) {
			return 0;
		}
		for (int i = 0; i < SECTION_LETTER.length; i++) {
			if (code >= SECTION_START[i] && code < SECTION_START[i + 1]) {
				return SECTION_LETTER[i];
			}
		}
		return 0;
	}
}
