package cn.melvabex.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers: local-time stamps that sort as text, and conversions for list dates.
 */
public class DateUtil {

	/**
	 * Indexed by DAY_OF_WEEK - 1. Calendar counts Sunday as 1, so Sunday comes first.
	 */
	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** Today as "yyyy-MM-dd". */
	public static String getDate() {
		return convertDateToString("yyyy-MM-dd", new Date());
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String getDateTime() {
		return convertDateToString("yyyy-MM-dd HH:mm:ss", new Date());
	}

	/** Weekday label of a "yyyy-MM-dd" date, or "" when it can't be parsed. */
	public static String getWeekOfDate(String date) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(convertStringToDate("yyyy-MM-dd", date));
			return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (Exception e) {
			return "";
		}
	}

	public static Date convertStringToDate(String pattern, String value) throws ParseException {
		// A new formatter per call, because SimpleDateFormat isn't thread-safe. Parsing and
		// formatting use the device's time zone.
		return new SimpleDateFormat(pattern, Locale.CHINA).parse(value);
	}

	public static String convertDateToString(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** Formats a Unix time (seconds, or milliseconds if longer); returns value itself on failure. */
	public static String formatDate(String value, String pattern) {
		try {
			String v = value.trim();
			long t = Long.parseLong(v);
			// More than 11 digits is read as milliseconds: "1500000000" is seconds and gets times
			// 1000, while "1500000000000" is used as is.
			return convertDateToString(pattern, new Date(v.length() > 11 ? t : t * 1000L));
		} catch (Exception e) {
			// A null value fails at trim and comes back as null.
			return value;
		}
	}
}
