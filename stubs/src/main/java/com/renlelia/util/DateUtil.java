/* Stand-in for the outside library's date helpers: only the members this project calls. */
package com.renlelia.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Conversions of epoch milliseconds.
 */
public final class DateUtil {

	private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private DateUtil() {
	}

	/**
	 * @param millis milliseconds since the epoch, may be null
	 * @return local date-time as yyyy-MM-dd HH:mm:ss, or "-" for null
	 */
	public static String showTimestamp(Long millis) {
		if (millis == null)
			return "-";
		return TIMESTAMP.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
	}

	/**
	 * @param millis milliseconds since the epoch, may be null
	 * @return the date, or null for null
	 */
	public static Date dateFrom(Long millis) {
		return millis == null ? null : new Date(millis);
	}
}
