package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import java.util.Date;

/**
 * This is a subclass of {@link MonthWeekCalendarModel}, which sets the month and week days within the chooser to a
 * localized format. This class additionally prevents the "first dayOfWeek" of the month from being broken up with the
 * time.
 */
public class I18nCalendarModel extends MonthWeekCalendarModel {

	@Override
	public Date getCurrentFirstDayOfFirstWeek() {
		// Prevent the First-Day-of-Week from being broken up with the time
		Date date = super.getCurrentFirstDayOfFirstWeek();
		// Only the hour is reset. The Date returned by the superclass is changed in place and then
		// returned.
		date.setHours(0);
		return date;
	}
}
