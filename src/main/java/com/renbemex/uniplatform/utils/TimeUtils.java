/*
 * Converts between interval text and milliseconds. toMilliseconds reads one number with an
 * optional unit suffix, and getTimeInterval writes a millisecond count as days, hours, minutes and
 * seconds. Both use the same unit constants, each built from the next smaller unit.
 */
package com.renbemex.uniplatform.utils;

/**
 * Reads and writes time intervals.
 */
public class TimeUtils {

	private static final long SECOND = 1000;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * A whole number followed by d (days), h (hours), m (minutes) or s (seconds); a plain number is
	 * milliseconds. For example "2h" gives 7200000. Blank or malformed text gives 0.
	 */
	public static long toMilliseconds(String text) {
		if (StringUtils.isBlank(text)) {
			return 0;
		}
		String value = text.trim().toLowerCase();
		long unit = 1;
		// Only the last character is checked, after lower-casing, so "5M" means minutes; any other
		// ending leaves unit at 1, so "500" is 500 ms and "5x" fails to parse and gives 0.
		switch (value.charAt(value.length() - 1)) {
		case 'd':
			unit = DAY;
			break;
		case 'h':
			unit = HOUR;
			break;
		case 'm':
			unit = MINUTE;
			break;
		case 's':
			unit = SECOND;
			break;
		}
		// unit is still 1 only when no suffix matched, so the suffix is stripped exactly when one
		// was read; "1 h" becomes "1" after trim.
		if (unit != 1) {
			value = value.substring(0, value.length() - 1).trim();
		}
		try {
			// The sign is kept, so "-2m" gives -120000.
			return Long.parseLong(value) * unit;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * For example 90061000 gives "1d 1h 1m 1s".
	 */
	public static String getTimeInterval(long milliseconds) {
		// The sign is written once, up front, and the parts use the absolute value, so -61000
		// gives "-0d 0h 1m 1s".
		long rest = Math.abs(milliseconds);
		StringBuffer text = new StringBuffer(milliseconds < 0 ? "-" : "");
		text.append(rest / DAY).append("d ");
		// Each part takes the remainder after the next larger unit: 90061000 is 1 day with 3661000
		// left, which gives 1h, then 1m, then 1s, and leftover milliseconds are dropped.
		text.append(rest % DAY / HOUR).append("h ");
		text.append(rest % HOUR / MINUTE).append("m ");
		text.append(rest % MINUTE / SECOND).append("s");
		return text.toString();
	}

	public static String getTimeInterval(long start, long end) {
		// An end before the start gives a negative interval with a leading minus.
		return getTimeInterval(end - start);
	}
}
