/*
 * Converts Unix times given as int seconds into Timestamps, short relative-age labels and English
 * date strings, and formats the current time in several patterns. getItemTime chains getTime,
 * IntToLong and getTimeUtilToday to get elapsed milliseconds, then sorts the elapsed seconds into
 * threshold buckets built from the unit constants.
 */
package com.renleria.dev.fitfix.app.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {


	public static final String MMM_D_YYYY_H_M_A = "MMM d, yyyy, hh:mm a";
	public static final String YYYY_MM_DD = "yyyy-MM-dd";
	// Compute and store time units in seconds
	private static int SECOND = 1;
	private static int MINUTE = 60 * SECOND;
	private static int HOUR = 60 * MINUTE;
	private static int DAY = 24 * HOUR;
	private static int WEEK = 7 * DAY;
	/**
	 * MONTH is a flat 30 days and YEAR a flat 365 days, so month and year labels are approximate.
	 * YEAR is 31,536,000 seconds, which fits in an int.
	 */
	private static int MONTH = 30 * DAY;
	private static int YEAR = 365 * DAY;

	/**
	 * If any exception is thrown, the stack trace is printed and null is returned.
	 */
	public static Timestamp getTime(int time) {
		Timestamp itemTime = null;
		try {
			itemTime = new Timestamp(IntToLong(time));
			System.out.println("the item time-->" + itemTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemTime;
	}

	public static Long getTimeUtilToday(Timestamp itemTime) {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		System.out.println("now-->" + now);
		return now.getTime() - itemTime.getTime();

	}

	/**
	 * The widening cast happens before the multiply. In int arithmetic, 1,700,000,000 × 1000 would
	 * overflow.
	 */
	public static long IntToLong(int i) {
		return ((long) i) * 1000;
	}

	/**
	 * Worked examples: 3,000 s is above 45 × 60 = 2,700 but not above 5,400, so the label is "1
	 * h". 70 days is at least 9 weeks (63 days), so the label is 70 / 30 = 2 "m". The suffix "m"
	 * is used for both minutes and months. A time in the future gives a negative delta, which
	 * returns "1 m".
	 */
	public static String getItemTime(int time) {
		String dateTime;
		Long i = getTimeUtilToday(getTime(time));
		int delta = (int) (i / 1000);
		if (delta < 2 * MINUTE) {
			dateTime = "1 m";
		} else if (delta <= 45 * MINUTE) {
			dateTime = (delta / MINUTE) + " m";
		} else if (delta <= 90 * MINUTE) {
			dateTime = "1 h";
		} else if (delta < 3 * HOUR) {
			dateTime = "2 h";
		} else if (delta < 23 * HOUR) {
			dateTime = (delta / HOUR) + " h";
		} else if (delta < 36 * HOUR) {

			dateTime = "1 d";
		} else if (delta < 72 * HOUR) {
			dateTime = "2 d";
		} else if (delta < 7 * DAY) {
			dateTime = (delta / DAY) + " d";

		} else if (delta < 11 * DAY) {
			dateTime = "1 w";
		} else if (delta < 14 * DAY) {
			dateTime = "2 w";
		} else if (delta < 9 * WEEK) {

			dateTime = (delta / WEEK) + " w";
		} else if (delta < 19 * MONTH) {

			dateTime = (delta / MONTH) + " m";
		} else if (delta < 2 * YEAR) {
			dateTime = "1 y";
		} else {

			dateTime = (delta / YEAR) + " y";
		}
		return dateTime;
	}

	public static String getUsTime(int time) {
		Timestamp times = getTime(time);
		SimpleDateFormat sd = new SimpleDateFormat("MMMM d,yyyy",
				Locale.ENGLISH);
		return sd.format(times);
	}

	public static String getCurrentDate() {

		// Uses the device's default locale and time zone.
		SimpleDateFormat sd = new SimpleDateFormat(YYYY_MM_DD);
		return sd.format(new Date());
	}
	
	public static String getCurrentDateUS() {

		SimpleDateFormat sd = new SimpleDateFormat(MMM_D_YYYY_H_M_A, Locale.ENGLISH);
		return sd.format(new Date());
	}
	
	/**
	 * Calendar.add carries over into later months and years when days run past the end of a month;
	 * a negative argument moves the date back.
	 */
	public static Date getDatePlusDays(int days) {
		Date date = new Date();
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    calendar.add(Calendar.DATE, days);
	    return calendar.getTime();
	}
	
	public static String getDateStringForRFC1123(){
		String RFC1123_DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss zzz";
		// Locale.US keeps day and month names in English regardless of device locale; the time is
		// given in GMT, as RFC 1123 dates are.
		SimpleDateFormat dateFormat = new SimpleDateFormat(RFC1123_DATE_PATTERN, Locale.US);		
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateFormat.format(new Date());
	}
}
