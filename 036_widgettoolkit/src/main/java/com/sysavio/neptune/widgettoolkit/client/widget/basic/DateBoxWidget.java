package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.datepicker.client.DateBox;
import com.google.gwt.user.datepicker.client.DatePicker;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

import java.util.Date;

/**
 * Composite widget for assisting in allowing date entry. It contains a
 * {@link DatePickerWidget} that enables extended features for the date/time
 * picker.
 * <p>
 * For details on supported methods, see {@link DateBox}.
 */
public class DateBoxWidget extends DateBox implements INeptuneWidget {

	public DateBoxWidget() {
		// Uses a DatePickerWidget, so day layout comes from CustomCalendarModel. Starts with no
		// date and the DateBox default format.
		this(new DatePickerWidget(), null, new DefaultFormat());
	}
	
	public DateBoxWidget(DatePicker picker, Date date, Format format) {
		super(picker, date, format);
		
		initializeWidget();
	}

	/**
	 * Initialize the DateBoxWidget.
	 */
	private void initializeWidget() {
	}

}
