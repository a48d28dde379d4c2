package cn.melvabex.app.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class StringUtils {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String getCurTimeStr() {
		return DateUtil.getDateTime();
	}

	/**
	 * Seconds from one "yyyy-MM-dd HH:mm:ss" time to another; Long.MAX_VALUE if either can't be
	 * read, so callers refresh.
	 */
	public static long calDateDifferent(String from, String to) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(FORMAT, Locale.CHINA);
			// From 10:00:00 to 10:01:30 on the same day gives 90. A to earlier than from gives a
			// negative result.
			return (f.parse(to).getTime() - f.parse(from).getTime()) / 1000;
		} catch (Exception e) {
			// The largest value passes any "older than N seconds" check.
			return Long.MAX_VALUE;
		}
	}
}
