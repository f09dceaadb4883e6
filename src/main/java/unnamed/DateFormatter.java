/*
 * Formats millisecond timestamps for display, either as relative phrases taken from string
 * resources or with one of the shared SimpleDateFormat patterns. formatModifyTime and
 * formatReadTime measure the gap from System.currentTimeMillis() and pick a bucket by range.
 * format and daysBetween are plain helpers. The formatters are static instances shared by every
 * caller and use the default time zone and locale.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import com.taobao.reader.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class DateFormatter {
	/**
	 * Full date to the minute; formatModifyTime uses it for future times and for times in earlier
	 * years.
	 */
	public static DateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static DateFormat shortDateFormat = new SimpleDateFormat("MM-dd HH:mm");// 精确到分
	public static DateFormat secondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 精确到秒
	public static DateFormat timeFormat = new SimpleDateFormat("HH:mm");// 精确到分
	public static DateFormat dayHourFormat = new SimpleDateFormat("dd日HH点");// 精确到小时
	public static DateFormat weekdayFormat = new SimpleDateFormat("yyyy-MM-dd EEEE");

	public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static DateFormat monthDayFormat = new SimpleDateFormat("MM月dd日");
	public static DateFormat slashMonthDayFormat = new SimpleDateFormat("MM/dd");

	/**
	 * Buckets the age of lastModifyTime: up to one minute, then whole minutes up to an hour, whole
	 * hours up to a day, and whole days up to 30 days, then an absolute date. For example, a dif
	 * of 150,000 ms falls in the minute bucket and gives minute = 2, because the division
	 * truncates.
	 */
	public static String formatModifyTime(Context context, long lastModifyTime) {
		String dateStr = null;
		long currentTime = System.currentTimeMillis();
		long dif = currentTime - lastModifyTime;

		if (dif <= 60 * 1000 && dif > 0) {
			dateStr = context.getString(R.string.minute_in_one);
		} else if (dif > 60 * 1000 && dif <= 60 * 60 * 1000) {
			long minute = dif / (60 * 1000);
			dateStr = context.getString(R.string.minute_ago, minute);
		} else if (dif > 60 * 60 * 1000 && dif <= 24 * 60 * 60 * 1000) {
			long hour = dif / (60 * 60 * 1000);
			dateStr = context.getString(R.string.hour_ago, hour);
		} else if (dif > 24 * 60 * 60 * 1000 && dif <= 30L * 24 * 60 * 60 * 1000) {
			long day = dif / (24 * 60 * 60 * 1000);
			dateStr = context.getString(R.string.day_ago, day);
		} else if (dif > 30L * 24 * 60 * 60 * 1000) {
			// For times older than 30 days, the year is dropped only when it matches the current
			// calendar year.
			Calendar curCalendar = Calendar.getInstance();
			int year = curCalendar.get(Calendar.YEAR);
			curCalendar.setTimeInMillis(lastModifyTime);
			int ydif = curCalendar.get(Calendar.YEAR);
			if (year == ydif) {
				dateStr = shortDateFormat.format(lastModifyTime);
			} else {
				dateStr = minuteFormat.format(lastModifyTime);
			}
		} else {
			// Reached when dif <= 0, meaning the time is now or in the future, which gets the full
			// date to the minute.
			dateStr = minuteFormat.format(lastModifyTime);
		}
		return dateStr;
	}

	/**
	 * Buckets by 24-hour spans, not calendar days: under 24 hours is today, 24 to 48 hours is
	 * yesterday, and 48 to 72 hours is the day before. For example, a read 30 hours ago lands in
	 * the second bucket.
	 */
	public static String formatReadTime(Context context, long lastReadTime) {
		String dateStr = null;
		long currentTime = System.currentTimeMillis();
		long dif = currentTime - lastReadTime;

		if (dif <= 24 * 60 * 60 * 1000 && dif > 0) {
			dateStr = context.getString(R.string.book_read_time_today);
		} else if (dif > 24 * 60 * 60 * 1000 && dif <= 2 * 24 * 60 * 60 * 1000) {
			dateStr = context.getString(R.string.book_read_time_yesterday);
		} else if (dif > 2 * 24 * 60 * 60 * 1000 && dif <= 3 * 24 * 60 * 60 * 1000) {
			dateStr = context.getString(R.string.book_read_time_yesterday_before);
		} else if (lastReadTime > 0) {
			dateStr = context.getString(R.string.book_read_time_latest, dateFormat.format(lastReadTime));
		}
		return dateStr;
	}

	/**
	 * Formats the time with the given format; null when the time is not set (0 or less).
	 */
	public static String format(long time, DateFormat format) {
		if (time <= 0) {
			return null;
		}
		return format.format(time);
	}

	/**
	 * Whole days from one time to another, negative when to is before from.
	 */
	public static long daysBetween(long from, long to) {
		// Integer division truncates toward zero, so 36 hours gives 1 and -36 hours gives -1.
		return (to - from) / (24 * 60 * 60 * 1000L);
	}
}
