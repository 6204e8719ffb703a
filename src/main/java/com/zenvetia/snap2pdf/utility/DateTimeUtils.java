/*
 * Converts between epoch milliseconds, the current moment and formatted date text, building a new
 * US-locale SimpleDateFormat on every call and setting its time zone explicitly. Overloads without
 * a zone pass UTC to the full version, and changeDateFormat chains a parse in one pattern and zone
 * with a format in another.
 */
package com.zenvetia.snap2pdf.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
	public static final String TEST_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static long getCurrentUnixTime() {
		return System.currentTimeMillis();
	}

	public static String getCurrentDate(String pattern, TimeZone timeZone) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		sdf.setTimeZone(timeZone);

		Date now = new Date();
		return sdf.format(now.getTime());
	}

	public static String getCurrentDate(String pattern) {
		return getCurrentDate(pattern, TimeZone.getTimeZone("UTC"));
	}

	public static String changeDateFormat(String time,
			String inputPattern, TimeZone inputTimeZone, String outputPattern, TimeZone outputTimeZone) throws ParseException {
		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
		inputFormat.setTimeZone(inputTimeZone);
		
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.US);
		outputFormat.setTimeZone(outputTimeZone);
		
		// Text that does not match inputPattern raises ParseException to the caller; otherwise the
		// fields are read in inputTimeZone and printed in outputTimeZone, so 10:00 in a zone two
		// hours ahead of UTC prints as 08:00 in UTC.
		return outputFormat.format(inputFormat.parse(time));
	}
	
	public static String changeDateFormat(String time,
			String inputPattern, String outputPattern) throws ParseException {
		return changeDateFormat(time, inputPattern, TimeZone.getTimeZone("UTC"), outputPattern, TimeZone.getTimeZone("UTC"));
	}

	public static long convertStringToUnixTime(String time, String pattern)
			throws java.text.ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = sdf.parse(time);
		// DateFormat.parse(String) throws on unmatched text instead of returning null, so failures
		// reach the caller as ParseException.
		return date == null ? 0 : date.getTime();
	}

	// unix-time : millisecond
	public static String convertUnixTimeToString(long unixTime, String pattern,
			TimeZone timeZone) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		sdf.setTimeZone(timeZone);

		Date date = new Date(unixTime);
		return sdf.format(date);
	}

	public static String convertUnixTimeToString(long unixTime, String pattern) {
		return convertUnixTimeToString(unixTime, pattern,
				TimeZone.getTimeZone("UTC"));
	}

}
