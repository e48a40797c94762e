package com.sysavio.neptune.widgettoolkit.client.util;

public class JsConsoleLogUtil {
	
	private JsConsoleLogUtil() {
	}
	
	/**
	 * Writes at debug level like debug(), but only checks that the console exists, not that
	 * console.debug is defined.
	 */
	public static native void log(String message) /*-{
		if ($wnd.console) {
			$wnd.console.debug(message);
		}
	}-*/;
	
	/**
	 * Skips output when the console or its debug method is missing.
	 */
	public static native void debug(String message) /*-{
		if ($wnd.console && $wnd.console.debug) {
			$wnd.console.debug(message);
		}
	}-*/;
	
	public static native void error(String message) /*-{
		if ($wnd.console && $wnd.console.error) {
			$wnd.console.error(message);
		} else if ($wnd.console && $wnd.console.log) {
			$wnd.console.log(message);
		}
	}-*/;

}
