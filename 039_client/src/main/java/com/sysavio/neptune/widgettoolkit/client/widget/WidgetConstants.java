package com.sysavio.neptune.widgettoolkit.client.widget;

import com.google.gwt.i18n.client.Constants;

/**
 * Constants for neptune widgets.
 * <p>
 * 
 */
public interface WidgetConstants extends Constants {

	/**
	 * Default value for the busy indicator message
	 */
	String busyIndicatorMessage();

	/**
	 * Default value for the service is not available message
	 */
	String serviceIsNotAvailable();
}
