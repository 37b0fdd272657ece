package com.cyvorio.teacher.modules.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化。Times are epoch seconds unless a name says otherwise.
 */
public class TimeUtils {

	private static final long MINUTE = 60;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Date and time, e.g. "2026-12-16 08:30".
	 */
	public static String formatTime(long ts) {
		return format("yyyy-MM-dd HH:mm", ts * 1000);
	}

	/**
	 * A chat time: only the clock for today, else month and day with the clock.
	 */
	public static String formatTime(Date date) {
		if (date == null) {
			return "";
		}
		if (isSameDay(date.getTime(), System.currentTimeMillis())) {
			return format("HH:mm", date.getTime());
		}
		return format("MM-dd HH:mm", date.getTime());
	}

	/**
	 * Relative to now: "刚刚", minutes or hours ago, then the date; a time ahead as its date and time.
	 */
	public static String formatTime(long ts, long nowSec) {
		long diff = nowSec - ts;
		if (diff < 0) {
			return format("MM-dd HH:mm", ts * 1000);
		}
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		if (diff < DAY && isSameDay(ts * 1000, nowSec * 1000)) {
			return diff / HOUR + "小时前";
		}
		if (isSameDay(ts * 1000, (nowSec - DAY) * 1000)) {
			return "昨天 " + format("HH:mm", ts * 1000);
		}
		return format("MM-dd HH:mm", ts * 1000);
	}

	/**
	 * The day of a time without its month: today, yesterday or the day of the month.
	 */
	public static String getTimeWithoutMonthString(long ts, long nowSec) {
		if (isSameDay(ts * 1000, nowSec * 1000)) {
			return "今天 " + format("HH:mm", ts * 1000);
		}
		if (isSameDay(ts * 1000, (nowSec - DAY) * 1000)) {
			return "昨天 " + format("HH:mm", ts * 1000);
		}
		return format("d日 HH:mm", ts * 1000);
	}

	public static String formatDate(long ts) {
		return format("yyyy-MM-dd", ts * 1000);
	}

	public static String formatYearMonth(long ts) {
		return format("yyyy年M月", ts * 1000);
	}

	/**
	 * A play length in milliseconds as minutes and seconds, e.g. "03:07".
	 */
	public static String formatDuration(long ms) {
		long seconds = ms / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	private static boolean isSameDay(long millis1, long millis2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(millis1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(millis2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}
}
