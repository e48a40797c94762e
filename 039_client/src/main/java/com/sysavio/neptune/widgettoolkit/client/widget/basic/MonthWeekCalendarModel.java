package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.shared.DateTimeFormat;
import com.google.gwt.user.datepicker.client.CalendarModel;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetConstants;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;

/**
 * A month week calendar model which extends {@code com.google.gwt.user.datepicker.client.CalendarModel}. It display
 * localized months and weekdays labels.
 * 
 * 
 */
public class MonthWeekCalendarModel extends CalendarModel {

	private static final String	COMMA_SEPRATOR	= ",";

	/**
	 * The constants
	 */
	protected final NeptuneWidgetConstants constants = (NeptuneWidgetConstants) GWT.create(NeptuneWidgetConstants.class);

	@Override
	public String formatCurrentMonth() {
		StringBuilder builder = new StringBuilder();
		// get localized months
		String defaultValue = constants.datePickerMonths();
		// The bundle entry must be a comma-separated list of 12 names; the constant is only the
		// fallback when the bundle has no entry.
		String monthsLabel = MessageBundleUtil.getNeptuneLocaleLabel("datePickerMonths", defaultValue);
		// Get the localized month
		int currentMonthIndex = getCurrentMonth().getMonth();
		// Every space is removed, including spaces inside a name.
		String[] months = parseCSVString(monthsLabel);
		// Check the values are expected:
		if (months.length != 12) {
			consoleDebug("Invalid months: " + monthsLabel);
			// Unable to parse the value, so return default
			return super.formatCurrentMonth();
		}
		// else get the localized value and continue
		String localizedMonth = months[currentMonthIndex];
		// Show year month.
		String currentYear = DateTimeFormat.getFormat("yyyy").format(getCurrentMonth());
		// The label is the four-digit year, a space, then the month name.
		builder.append(currentYear);
		builder.append(' ');
		builder.append(localizedMonth);
		return builder.toString();
	}

	@Override
	public String formatDayOfWeek(int dayInWeek) {
		// get the labels
		String defaultValue = constants.datePickerWeekdays();
		String weekLabel = MessageBundleUtil.getNeptuneLocaleLabel("datePickerWeekdays", defaultValue);
		String[] weekdays = parseCSVString(weekLabel);
		// Check the values are expected:
		if (weekdays.length != 7) {
			// A list with the wrong count falls back to the base labels and logs the raw value.
			consoleDebug("Invalid weekdays: " + weekLabel);
			// Unable to parse the value, so return default
			return super.formatDayOfWeek(dayInWeek);
		}
		// else get the localized value and continue
		return weekdays[(dayInWeek + 6) % 7];
	}

	private String[] parseCSVString(String string) {
		// remove spaces
		string = string.replace(" ", "");
		return string.split(COMMA_SEPRATOR);
	}

	static native void consoleDebug(String message) /*-{
		if ($wnd.console && $wnd.console.debug) {
			$wnd.console.debug(message);
		}
	}-*/;

}
