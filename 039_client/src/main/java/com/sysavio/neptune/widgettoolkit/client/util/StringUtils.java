package com.sysavio.neptune.widgettoolkit.client.util;

/**
 * String helpers usable in client (GWT) and server code alike.
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * Trims the string, giving "" for null. For example, " a " gives "a".
	 */
	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * True for null, "" and strings holding only whitespace.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}
}
