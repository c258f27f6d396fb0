/*
 * Formats dates as compact relative strings or as locale-dependent absolute text. stringRelative
 * sorts the gap between two dates into seconds, minutes, hours or days, and past 30 days falls
 * back to the system date format. The other methods format a single date with default-locale
 * patterns.
 */
package com.dravodex.pelbenor.lib.core.helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	/**
	 * Built from the Context's date format on the first stringRelative call, which therefore needs
	 * Configuration.setContext to have run, even for null dates.
	 */
	static DateFormat dateFormat;
	
	static final int SECOND = 1;
	static final int MINUTE = 60 * SECOND;
	static final int HOUR = 60 * MINUTE;
	static final int DAY = 24 * HOUR;
	
	public static String stringRelative(Date date, Date dateReference) {
		
		if (dateFormat == null) {
			dateFormat = android.text.format.DateFormat.getDateFormat(Configuration.getContext());
		}
		
		String result = "";
		boolean relative = true;
		
		if (date == null || dateReference == null) {
			return result;
		}
		
		boolean inFuture = false;
		
		long referenceTime = dateReference.getTime();
		long dateTime = date.getTime();
		// time, in seconds (non-negative)
		long time = (referenceTime - dateTime) / 1000;
		// A date after the reference flips the sign and marks the result for a "+" prefix; for
		// example, 90 s ahead gives "+1min".
		if (time < 0) {
			time = - time;
			inFuture = true;
		}
		
		// less than a minute
		if (time < 1 * MINUTE) {
			result = time + "s";
		} else

		// [1 minute, 2 minutes)
		if (time < 2 * MINUTE) { 
			result = "1min";
		} else
			
		// [2 minutes, 45 minutes)
		if (time < 45 * MINUTE) { 
			// Truncating division; for example, 2,699 s gives "44min".
			result = (time / MINUTE) + "min";
		} else

		// [45 minutes, 1.5 hours)
		if (time < 1 * HOUR + 30 * MINUTE) {
			result = "1h";
		} else

		// [1.5 hours, 24 hours)
		if (time < 1 * DAY) {
			// For example, 5,400 s (exactly 1.5 h) gives "1h" and 86,399 s gives "23h".
			result = (time / HOUR) + "h";
		} else
			
		// [24 hours, 48 hours)
		if (time < 2 * DAY) {
			result = "1d";
		} else
			
		// [48 hours, 30 days)
		if (time < 30 * DAY) {
			// For example, 3 days and 23 hours still gives "3d".
			result = (time / DAY) + "d";
		} else {
			
			result = dateFormat.format(date);
			
			// Absolute dates never get the "+" prefix, even when they lie in the future.
			relative = false;
		}
		
		if (relative && inFuture) {
			result = "+" + result;
		}
				
		return result;
	}
	
	public static String stringRelativeToNow(Date date) {
		return stringRelative(date, new Date());
	}

	
	/**
	 * Creates a new SimpleDateFormat with the default locale on each call.
	 */
	private static String _format(Date date, String formatString) {		
		SimpleDateFormat sdf = new SimpleDateFormat(formatString);
		return sdf.format(date);
	}
	
	public static String dayOfMonth(Date date) {
		// day of month
		return _format(date, "d");
	}
	
	public static String threeLetterMonth(Date date) {
		return _format(date, "MMM");
	}
	
	public static String time(Date date) {
		return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
	}
	
	public static String fullDateTime(Date date) {
		return DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT).format(date);
	}

	public static String fullDateWithDayOfWeek(Date date) {
		return DateFormat.getDateInstance(DateFormat.FULL).format(date);
	}
	
	public static int yearInt(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}

}
