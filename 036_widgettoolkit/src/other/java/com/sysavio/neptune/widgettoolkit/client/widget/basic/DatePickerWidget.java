/*
 * Extends the GWT date picker so that, by default, it lays out days through a CustomCalendarModel,
 * which sets the hour of the first shown date to 0, alongside the stock month selector and
 * calendar view.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.datepicker.client.CalendarModel;
import com.google.gwt.user.datepicker.client.CalendarView;
import com.google.gwt.user.datepicker.client.DatePicker;
import com.google.gwt.user.datepicker.client.DefaultCalendarView;
import com.google.gwt.user.datepicker.client.DefaultMonthSelector;
import com.google.gwt.user.datepicker.client.MonthSelector;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Date picker widget that by default uses a {@link CustomCalendarModel}.
 */
public class DatePickerWidget extends DatePicker implements INeptuneWidget {

	public DatePickerWidget() {
		this(new DefaultMonthSelector(), new DefaultCalendarView(), new CustomCalendarModel());
		
		initializeWidget();
	}

	/**
	 * Subclasses may pass their own month selector, view and model instead of the defaults.
	 */
	protected DatePickerWidget(MonthSelector monthSelector, CalendarView view,
			CalendarModel model) {
		super(monthSelector, view, model);
		initializeWidget();
	}

	/**
	 * Initialize the DatePickerWidget.
	 */
	private void initializeWidget() {
	}

}
