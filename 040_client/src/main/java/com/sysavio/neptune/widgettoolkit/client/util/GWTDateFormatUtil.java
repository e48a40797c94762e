package com.sysavio.neptune.widgettoolkit.client.util;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;

import java.util.Date;

/**
 * Uses the formats set in the configration for both string to date formatting and the inverse.
 */
public class GWTDateFormatUtil {
	
	public static String getGlobalDateTimeFormat() {
		// The combined pattern is the date pattern, one space, then the time pattern. For example,
		// "yyyy-MM-dd" and "HH:mm" give "yyyy-MM-dd HH:mm".
		return getGlobalDateFormat() + " " + getGlobalTimeFormat();
	}
	
	public static String getGlobalDateFormat(){		
		// The pattern is read from the component properties on every call, so a changed property
		// applies to the next call without caching.
		return (String)NeptuneApplication.getApplication().getComponentProperties().get("global_date_format");
	}
	
	public static String getGlobalTimeFormat(){		
		return (String)NeptuneApplication.getApplication().getComponentProperties().get("global_time_format");
	}

	public static DateTimeFormat getGlobalDateTimeFormatter(){
		return DateTimeFormat.getFormat(getGlobalDateTimeFormat());
	}
	
	public static DateTimeFormat getGlobalDateFormatter(){
		return DateTimeFormat.getFormat(getGlobalDateFormat());
	}
	
	public static DateTimeFormat getGlobalTimeFormatter(){
		return DateTimeFormat.getFormat(getGlobalTimeFormat());
	}

	/**
	 * @param date
	 * @return null if the Date is null
	 */
	public static String formatDate(Date date) {
		if (date == null)
			return null;

		return getGlobalDateFormatter().format(date);
	}
	
	/**
	 * @param stringFormat
	 * @return null if the Date is null
	 */
	public static String formatDate(Date date, String stringFormat) {
		if (date == null) return null;
		
		DateTimeFormat dateFormatter = DateTimeFormat.getFormat(stringFormat);
		
		return dateFormatter.format(date);
	}

	/**
	 * @param date
	 * @return null if the Date is null
	 */
	public static String formatDateTime(Date date) {
		if (date == null) {
			return null;
		}
		return getGlobalDateTimeFormatter().format(date);
	}
	
	/**
	 * @param date
	 * @return null if the String is blank
	 */
	public static Date parseDate(String date) {
		if (StringUtils.isBlank(date))
			return null;
		
		// parseStrict rejects text that does not match the pattern exactly and throws
		// IllegalArgumentException. Only blank input short-circuits to null.
		return getGlobalDateFormatter().parseStrict(date);
	}
	
	/**
	 * @param date
	 * @return null if the String is blank
	 */
	public static Date parseDate(String date, String stringFormat) {
		if (StringUtils.isBlank(date))
			return null;
		
		DateTimeFormat dateFormatter = DateTimeFormat.getFormat(stringFormat);
	
		return dateFormatter.parseStrict(date);
	}
	
	public static String formatDateToCommonPattern(Date date) {
		return formatDate(date, "yyyy-MM-dd");
	}
	
	public static Date parseDateToCommonPattern(String date) {
			return parseDate(date, "yyyy-MM-dd");
	}
	
	public static String changeDateFormat(String dateStr, String oldFormat, String newFormat) {
		// A blank dateStr parses to null, and formatDate passes null through, so blank input
		// returns null instead of throwing.
		return formatDate(parseDate(dateStr, oldFormat), newFormat);
	}
	
	public static String changeDateFormatFromGlobalToCommon(String dateStr) {
		return changeDateFormat(dateStr, getGlobalDateFormat(), "yyyy-MM-dd");
	}
	
	public static String changeDateFormatFromCommonToGlobal(String dateStr) {
		// This is the reverse of changeDateFormatFromGlobalToCommon, and blank input also yields
		// null.
		return formatDate(parseDate(dateStr, "yyyy-MM-dd"), getGlobalDateFormat());
		
	}
}
