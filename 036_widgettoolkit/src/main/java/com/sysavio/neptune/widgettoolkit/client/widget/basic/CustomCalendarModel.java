package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.datepicker.client.CalendarModel;

import java.util.Date;

/**
 * The model used by the DatePicker and CalendarView 
 * to lay out the calendar's days. 
 * This is intended for use by widget implementers and not end users.
 * 
 * This CustomCalendarModel simply copies the current behaviour from the
 * CalendarModel, then sets the hour of the first date to 0.
 */
public class CustomCalendarModel extends CalendarModel {

	@Override 
	public Date getCurrentFirstDayOfFirstWeek() {
		// Only the hour is cleared; minutes and seconds stay as the base model returned them.
		Date date = super.getCurrentFirstDayOfFirstWeek();
		date.setHours(0);
		return date;
	}
	
}
