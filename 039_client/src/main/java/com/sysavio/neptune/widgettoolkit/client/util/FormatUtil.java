package com.sysavio.neptune.widgettoolkit.client.util;

/**
 * Formatting helpers usable in client (GWT) code.
 */
public class FormatUtil {

	private static final String[] BYTE_UNITS = { "B", "KB", "MB", "GB", "TB" };

	private FormatUtil() {
	}

	/**
	 * Formats a byte count with binary units and one decimal. For example, 512 gives "512 B",
	 * 1536 gives "1.5 KB" and 2097152 gives "2.0 MB". Below 1024 the count is rounded to whole
	 * bytes.
	 */
	public static String formatBytes(double bytes) {
		if (bytes < 1024) {
			return Math.round(bytes) + " " + BYTE_UNITS[0];
		}
		double value = bytes;
		int unit = 0;
		while (value >= 1024 && unit < BYTE_UNITS.length - 1) {
			value = value / 1024;
			unit++;
		}
		// Built from tenths so that client and server give the same text.
		long tenths = Math.round(value * 10);
		return (tenths / 10) + "." + (tenths % 10) + " " + BYTE_UNITS[unit];
	}
}
