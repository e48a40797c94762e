package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.datepicker.client.CalendarModel;
import com.google.gwt.user.datepicker.client.CalendarView;
import com.google.gwt.user.datepicker.client.DatePicker;
import com.google.gwt.user.datepicker.client.DefaultCalendarView;
import com.google.gwt.user.datepicker.client.DefaultMonthSelector;
import com.google.gwt.user.datepicker.client.MonthSelector;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * A widget for selecting a date. By default it uses the default month selector and calendar view together with an
 * {@link I18nCalendarModel}, which shows localized month and weekday labels.
 * 
 * @see com.google.gwt.user.datepicker.client.DatePicker
 * @see com.google.gwt.user.datepicker.client.MonthSelector
 */
public class DatePickerWidget extends DatePicker implements INeptuneWidget {

	/**
	 * Creates a default date picker using the current year and month
	 */
	public DatePickerWidget() {
		// Uses I18nCalendarModel so that month and weekday labels come from the "neptune" message
		// bundle, not from the fixed labels of the base model.
		this(new DefaultMonthSelector(), new DefaultCalendarView(), new I18nCalendarModel());
		initializeWidget();
	}

	/**
	 * Create a date picker. The initial month will be set to the current month.
	 * 
	 * @param monthSelector
	 *            the month selector to use for this widget
	 * @param calendarView
	 *            the calendar view to use for this widget
	 * @param calendarModel
	 *            the calendar model to use for this widget
	 */
	protected DatePickerWidget(MonthSelector monthSelector, CalendarView calendarView, CalendarModel calendarModel) {
		// The base DatePicker starts on the current month.
		super(monthSelector, calendarView, calendarModel);
		initializeWidget();
	}

	/**
	 * Has an empty body, so calling it has no effect.
	 */
	private void initializeWidget() {
	}
}
