/*
 * Formats, converts and compares date strings with SimpleDateFormat instances created per call in
 * the China locale. getIntervalDays parses both sides with parseDay, which tries several day
 * formats strictly, then subtracts local midnights via dayStart. The two converters differ only in
 * how a parse failure is reported.
 */
package com.edu.renrentong.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	public static final String PATTERN_DATE = "yyyy-MM-dd";

	/** 计算间隔天数时能识别的日期格式 */
	private static final String[] DAY_PATTERNS = {"yyyy-MM-dd", "yyyy/MM/dd", "yyyyMMdd", "yyyy年MM月dd日"};

	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	/**
	 * 毫秒时间 → "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getCurDate(long timeMillis) {
		return new SimpleDateFormat(PATTERN_DATE_TIME, Locale.CHINA).format(new Date(timeMillis));
	}

	/**
	 * 今天的日期 "yyyy-MM-dd"
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat(PATTERN_DATE, Locale.CHINA).format(new Date());
	}

	/**
	 * 从 startDate 到 endDate 相隔的天数（按日历日计，与时分秒无关）；endDate 早于 startDate 时为负数。
	 * 任一日期无法识别时返回 Long.MAX_VALUE，调用方按“很久以前”处理。
	 */
	public static long getIntervalDays(String startDate, String endDate) {
		Date start = parseDay(startDate);
		Date end = parseDay(endDate);
		if (start == null || end == null) {
			return Long.MAX_VALUE;
		}
		// Because of daylight-saving shifts, a day can be 23 or 25 hours long, so the raw division
		// may not be a whole number; rounding absorbs that. From a 3rd back to the 1st of the same
		// month gives -2.
		return Math.round((dayStart(end) - dayStart(start)) / (double) ONE_DAY);
	}

	/**
	 * 日期字符串换格式，无法解析时原样返回
	 */
	public static String dateConvert(String date, String fromPattern, String toPattern) {
		if (date == null) {
			return null;
		}
		try {
			return convert(date, fromPattern, toPattern);
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * 日期字符串换格式，无法解析时抛出 ParseException
	 */
	public static String convert(String date, String fromPattern, String toPattern) throws ParseException {
		if (date == null) {
			throw new ParseException("null date", 0);
		}
		// parse(String) reads only a leading match, so trailing text after the pattern is ignored.
		// A mismatch throws ParseException to the caller.
		Date d = new SimpleDateFormat(fromPattern, Locale.CHINA).parse(date.trim());
		return new SimpleDateFormat(toPattern, Locale.CHINA).format(d);
	}

	/**
	 * 时间戳（毫秒，或10位的秒）按 pattern 输出；已经是日期文字的原样返回
	 */
	public static String dateTimeToStringDate(String dateTime, String pattern) {
		if (dateTime == null) {
			return "";
		}
		String s = dateTime.trim();
		// Text that isn't all digits, such as an already formatted date, is returned trimmed and
		// otherwise unchanged.
		if (s.length() == 0 || !s.matches("\\d+")) {
			return s;
		}
		try {
			long time = Long.parseLong(s);
			// Values of up to 10 digits are taken as seconds and multiplied by 1000; 13-digit
			// millisecond values are used as is.
			if (s.length() <= 10) {
				time = time * 1000;
			}
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
		} catch (NumberFormatException e) {
			return s;
		}
	}

	private static Date parseDay(String date) {
		if (date == null || date.trim().length() == 0) {
			return null;
		}
		String s = date.trim();
		for (String p : DAY_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(p, Locale.CHINA);
			// Non-lenient parsing rejects month 13 or day 32 instead of rolling them over, so such
			// input falls through to the next pattern and finally to null.
			format.setLenient(false);
			try {
				return format.parse(s);
			} catch (ParseException e) {
				// 试下一个格式
			}
		}
		return null;
	}

	/**
	 * Midnight is taken in the default time zone, so times of day never affect the day count.
	 */
	private static long dayStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
