/*
 * Holds stateless helpers that never throw on null or blank input and return "", 0 or null
 * instead. The number parsers try an exact integer parse first, then a decimal parse truncated to
 * a whole number. The date helpers build a new formatter on each call, and patternType strips the
 * query and fragment before reading the extension.
 */
package com.edu.renrentong.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具：空值处理、数字转换、日期字符串、文件类型、彩色文字
 */
public class StringUtil {

	/** 名字等高亮部分的颜色 */
	private static final int NAME_COLOR = Color.parseColor("#576B95");

	/** 密码：6到16位字母或数字 */
	private static final Pattern PWD_PATTERN = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	/**
	 * null 变为 ""，其他对象取 toString()
	 */
	public static String getNotNullStr(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * null、空串或只有空白时为 true
	 */
	public static boolean isEmpty(String str) {
		// Trimming first makes "  " count as empty as well.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 转为 int：数字直接取值，其他按字符串解析（允许带小数部分），不能转换时为 0
	 */
	public static int parseInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		if (obj instanceof Number) {
			// Numbers are truncated toward zero, so 2.9 gives 2.
			return ((Number) obj).intValue();
		}
		String str = obj.toString().trim();
		if (str.length() == 0) {
			return 0;
		}
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			try {
				// This handles text such as "3.7", which the integer parse rejects. The cast
				// truncates it to 3, and "-3.7" gives -3. A value beyond the int range narrows to
				// Integer.MAX_VALUE or MIN_VALUE.
				return (int) Double.parseDouble(str);
			} catch (NumberFormatException e1) {
				return 0;
			}
		}
	}

	/**
	 * 转为 long，不能转换时为 0
	 */
	public static long parseLong(Object obj) {
		if (obj == null) {
			return 0;
		}
		if (obj instanceof Number) {
			return ((Number) obj).longValue();
		}
		String str = obj.toString().trim();
		if (str.length() == 0) {
			return 0;
		}
		try {
			return Long.parseLong(str);
		} catch (NumberFormatException e) {
			try {
				// This works like parseInt: "12.9" gives 12, and out-of-range values narrow to the
				// long limits.
				return (long) Double.parseDouble(str);
			} catch (NumberFormatException e1) {
				return 0;
			}
		}
	}

	/**
	 * 按格式解析日期，空串或格式不符时为 null
	 */
	public static Date getDateFromStr(String dateStr, String pattern) {
		if (isEmpty(dateStr) || isEmpty(pattern)) {
			return null;
		}
		try {
			// A new SimpleDateFormat is made on each call because the class keeps internal state
			// and must not be shared between threads.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(dateStr.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 按格式输出日期，date 为 null 时为 ""
	 */
	public static String getDateStrFromDate(Date date, String pattern) {
		if (date == null || pattern == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 文件路径或网址的扩展名（小写，不带点），去掉 ? 和 # 之后的部分；没有扩展名时为 ""
	 */
	public static String patternType(String path) {
		if (path == null) {
			return "";
		}
		String p = path.trim();
		int cut = p.indexOf('?');
		if (cut >= 0) {
			p = p.substring(0, cut);
		}
		cut = p.indexOf('#');
		if (cut >= 0) {
			p = p.substring(0, cut);
		}
		int slash = p.lastIndexOf('/');
		String name = slash >= 0 ? p.substring(slash + 1) : p;
		int dot = name.lastIndexOf('.');
		// A name with no dot, or one ending in a dot such as "a.", has no extension.
		if (dot < 0 || dot == name.length() - 1) {
			return "";
		}
		return name.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	/**
	 * 密码是否合规：6到16位字母或数字
	 */
	public static boolean isValidePwd(String pwd) {
		// matches() must cover the whole string, so "abc123!" fails even though it begins with six
		// valid characters.
		return pwd != null && PWD_PATTERN.matcher(pwd).matches();
	}

	/**
	 * colorText 用名字颜色显示，后面接普通颜色的 text
	 */
	public static CharSequence getMuiltColorText(Context context, String colorText, String text) {
		String head = getNotNullStr(colorText);
		SpannableStringBuilder ssb = new SpannableStringBuilder(head);
		// An EXCLUSIVE_EXCLUSIVE span may not have zero length, and Android throws on one, so an
		// empty head gets no span.
		if (head.length() > 0) {
			ssb.setSpan(new ForegroundColorSpan(NAME_COLOR), 0, head.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Because the span end is exclusive, the appended text does not take on the name color.
		ssb.append(getNotNullStr(text));
		return ssb;
	}
}
