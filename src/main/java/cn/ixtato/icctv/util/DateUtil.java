/*
 * Converts times between seconds, milliseconds and strings in the default time zone. Server times
 * are seconds and must be multiplied by 1000 before the millisecond methods.
 */
package cn.ixtato.icctv.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化；接口的时间是秒
 */
public class DateUtil {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/** 今天，如 2014-05-01 */
	public static String getRiQi() {
		// A new SimpleDateFormat per call avoids sharing that class across threads, since it is
		// not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** 现在，如 2014-05-01 08:30:00 */
	public static String getDate() {
		return new SimpleDateFormat(DATE_TIME).format(new Date());
	}

	/** getDate 格式的时间转为秒 */
	public static String getSTime(String date) {
		try {
			// Divides milliseconds by 1000, so a parse giving 1398904200000 returns "1398904200";
			// text not in the yyyy-MM-dd HH:mm:ss form gives "0".
			return String.valueOf(new SimpleDateFormat(DATE_TIME).parse(date).getTime() / 1000);
		} catch (ParseException e) {
			return "0";
		}
	}

	/** 秒转为 2014-05-01 08:30 */
	public static String getStrTime(String seconds) {
		// Long.valueOf throws NumberFormatException on null or non-numeric text; "60" becomes
		// 60000 ms.
		return getSimpleStrTime(Long.valueOf(seconds) * 1000, new SimpleDateFormat("yyyy-MM-dd HH:mm"));
	}

	public static String getSimpleStrTime(long millis, SimpleDateFormat format) {
		return format.format(new Date(millis));
	}

	/** 毫秒转为 05-01 08:30 */
	public static String timeFormat(long millis) {
		return getSimpleStrTime(millis, new SimpleDateFormat("MM-dd HH:mm"));
	}
}
