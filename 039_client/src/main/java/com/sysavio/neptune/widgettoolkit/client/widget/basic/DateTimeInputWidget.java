package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.datepicker.client.CalendarUtil;
import com.google.gwt.user.datepicker.client.DatePicker;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

import java.util.Date;

/**
 * A widget that allows the user to pick a date and time by either typing into a text field or by selecting from a
 * {@code DatePicker}.
 * 
 * <p>
 * This widget is especially handy for forms. Having a text box allows the user to type in the date and a date picker
 * makes it convenient for users that do not type well.
 * </p>
 * 
 * 
 * @see com.google.gwt.user.datepicker.client.DatePicker
 * @see com.sysavio.neptune.widgettoolkit.client.widget.DateNTimeInputWrapper
 */
public class DateTimeInputWidget extends Composite implements HasValue<Date>, INeptuneWidget {

	private static final String DATEPICKER_BUTTON_ICON = "neptune_widget_toolkit/images/calendar.gif";
	private static final String DATEPICKER_BUTTON_STYLENAME = "datePickerButton";
	private static final String DATETIME_TEXTBOX_STYLENAME = "dateTimeField";
	private static final String POPUP_STYLENAME = "dateBoxPopup";
	private final PopupPanel popup;
	private final TextBox dateTimeBox = new TextBox();
	private final DatePicker picker;
	private final PushButtonWidget datePickerButton;
	private final HorizontalPanel dateTimePanel;
	private Format format;

	/**
	 * Creates a default DateTimeInputWidget
	 * 
	 * @param picker
	 *            the date picker widget to use
	 * @param date
	 *            the initial date to set
	 * @param format
	 *            the format used to format the date.
	 */
	public DateTimeInputWidget(DatePicker picker, Date date, Format format) {
		// Set up the popup and picker
		this.picker = picker;
		// Auto-hide closes the popup on outside clicks, and that runs onClose, which reads the
		// date back from the text box.
		popup = new PopupPanel(true);
		// Only checked when assertions are enabled; otherwise a null format fails later in
		// setValue, on format.reset.
		assert format != null : "Error:You cannot construct a DateTimeInputWidget with a null format";
		this.format = format;

		// Clicks in the text box do not auto-hide the popup
		popup.addAutoHidePartner(dateTimeBox.getElement());
		popup.setWidget(picker);
		popup.setStyleName(POPUP_STYLENAME);

		// Set up the button that shows the date picker popup
		ImageWidget image = new ImageWidget(DATEPICKER_BUTTON_ICON);
		datePickerButton = new PushButtonWidget(image);
		datePickerButton.addStyleDependentName(DATEPICKER_BUTTON_STYLENAME);
		datePickerButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// While the picker is open the text box is read-only, so typing cannot fight with
				// a picked date. onValueChange and onClose make it editable again.
				if (!isDatePickerShowing()) {
					dateTimeBox.setReadOnly(true);
				}
				showDatePicker();
			}
		});

		// Set up panel with user interface elements in it
		dateTimePanel = new HorizontalPanel();
		dateTimePanel.add(dateTimeBox);
		dateTimePanel.add(datePickerButton);
		initWidget(dateTimePanel);

		dateTimeBox.addStyleDependentName(DATETIME_TEXTBOX_STYLENAME);

		// Create handler for DateTimeInputWidget and date picker events
		DateTimeInputWidgetHandler handler = new DateTimeInputWidgetHandler();
		picker.addValueChangeHandler(handler);
		dateTimeBox.addBlurHandler(handler);
		popup.addCloseHandler(handler);

		// Fires no event, so building the widget never notifies listeners. The old value taken
		// from the picker is still null here.
		setValue(date);
	}

	/**
	 * Adds a dependent style name to the text box of this DateTimeInputWidget
	 * 
	 * @param styleSuffix
	 *            the style to add
	 */
	@Override
	public void addStyleDependentName(String styleSuffix) {
		dateTimeBox.addStyleDependentName(styleSuffix);
	}

	/**
	 * Removes a dependent style name from the text box of this DateTimeInputWidget
	 * 
	 * @param styleSuffix
	 *            the style to remove
	 */
	@Override
	public void removeStyleDependentName(String styleSuffix) {
		dateTimeBox.removeStyleDependentName(styleSuffix);
	}

	/**
	 * Gets the text box that this DateTimeInputWidget is using. This can be used to access the user interface directly
	 * 
	 * @return the text box that this is using
	 */
	public TextBox getTextBox() {
		return dateTimeBox;
	}

	/**
	 * Gets the tab index.
	 * 
	 * @return the tab index, or <b>-1</b> if unspecified
	 */
	public int getTabIndex() {
		return dateTimeBox.getTabIndex();
	}

	/**
	 * Gets the format for the date
	 * 
	 * @return the format for the date
	 */
	public Format getFormat() {
		return format;
	}

	/**
	 * Gets the current cursor postion, in characters, in the text box associated with this date box
	 * 
	 * @return the cursor position, in characters
	 */
	public int getCursorPos() {
		return dateTimeBox.getCursorPos();
	}

	/**
	 * Gets the date picker associated with this DateTimeInputWidget. This can be used to access user interface elements
	 * directly
	 * 
	 * @return the picker associated with this DateBox.
	 */
	public DatePicker getDatePicker() {
		return picker;
	}

	private void showDatePicker() {
		// Set the current month based on the text in the date box.
		Date current = parseDate(false);
		if (current == null) {
			current = new Date();
		}
		picker.setCurrentMonth(current);
		popup.showRelativeTo(datePickerButton);
	}

	private void hideDatePicker() {
		popup.hide();
	}

	/**
	 * Returns true if the date picker is showing
	 * 
	 * @return true in case the date picker is showing, false if it is not
	 */
	public boolean isDatePickerShowing() {
		return popup.isShowing();
	}

	/**
	 * Parse a date from the date box's contents. If <code>reportBadDate</code> is true, the format is reset first and
	 * asked to report an invalid date.
	 * 
	 * @param reportBadDate
	 *            whether to report errors
	 * @return a {@link Date} instance or {@code null} if cannot parse date
	 */
	private Date parseDate(boolean reportBadDate) {
		if (reportBadDate) {
			// The format is reset before parsing so that it can report the current error.
			getFormat().reset(this, false);
		}
		String text = dateTimeBox.getText().trim();
		return getFormat().parse(this, text, reportBadDate);
	}

	/**
	 * Sets the value of the widget and updates the text field. This method does <b>not</b> fire a
	 * {@link ValueChangeEvent}. In order to fire an event, use the overloaded method {@code setValue(Date, true)}.
	 * 
	 * @param date
	 *            the value to set the widget to
	 */
	@Override
	public void setValue(Date date) {
		setValue(date, false);
	}

	/**
	 * Sets the value of the widget, specifying whether to fire events.
	 * 
	 * @param date
	 *            the value that the widget should be set to
	 * @param fireEvents
	 *            {@code true} to fire an event
	 */
	@Override
	public void setValue(Date date, boolean fireEvents) {
		// The old value comes from the picker, not from the text box, so text typed but not yet
		// applied never counts as the old value.
		setValue(picker.getValue(), date, fireEvents);
	}

	/**
	 * Gets the value of this widget. Will return null if the contents of the text field are not a valid date. Note that
	 * a valid date is required <b>only</b> when getValue() is called.
	 * 
	 * @return the value of this widget
	 */
	@Override
	public Date getValue() {
		// Each call parses the text again and reports a bad date through the format, giving null
		// for text that cannot be parsed.
		return parseDate(true);
	}

	/**
	 * Sets the value of this text field
	 * 
	 * @param oldDate
	 *            the date before this value
	 * @param date
	 *            the date to set this value to
	 * @param fireEvents
	 *            true to fire value change events
	 */
	private void setValue(Date oldDate, Date date, boolean fireEvents) {
		// A null date clears the picker value but leaves the shown month as it was.
		if (date != null) {
			picker.setCurrentMonth(date);
		}
		// false stops the picker from firing its own change event back into the handler, which
		// would loop.
		picker.setValue(date, false);
		format.reset(this, false);
		dateTimeBox.setText(getFormat().format(this, date));

		if (fireEvents) {
			// Fires only when oldDate and date differ.
			DateChangeEvent.fireIfNotEqualDates(this, oldDate, date);
		}
	}

	/**
	 * Sets the access key associated with this widget.
	 * 
	 * @param key
	 *            the access key
	 */
	public void setAccessKey(char key) {
		dateTimeBox.setAccessKey(key);
	}

	/**
	 * Enables or disables the text box of this date box.
	 * 
	 * @param enabled
	 *            {@code true} to enable the date box, {@code false} to disable
	 */
	public void setEnabled(boolean enabled) {
		dateTimeBox.setEnabled(enabled);
	}

	/**
	 * Sets whether this widget has focus.
	 * 
	 * @param focused
	 *            true to focus the widget
	 */
	public void setFocus(boolean focused) {
		dateTimeBox.setFocus(focused);
	}

	/**
	 * Sets the tab index of the viewable text box
	 * 
	 * @param index
	 *            the tab index
	 */
	public void setTabIndex(int index) {
		dateTimeBox.setTabIndex(index);
	}

	/**
	 * Sets the format use by the date box to parse and format the {@code Date}. DateTimeInputWidget requires a non-null
	 * format. Passing in a {@code null} format automatically asserts.
	 * 
	 * @param format
	 *            the format used to parse and format the value displayed to the user.
	 */
	public void setFormat(Format format) {
		assert format != null : "A DateTimeInputWidget cannot have a null format";
		// Compared by identity, so passing the same instance does nothing. The value is read with
		// the old format, that format is abandoned, then the value is shown again with the new
		// one. This order keeps the date across the switch.
		if (this.format != format) {
			Date date = getValue();
			this.format.reset(this, true);
			this.format = format;
			setValue(date);
		}
	}

	private void updateDateFromTextBox() {
		Date parsedDate = parseDate(true);
		// Text that cannot be parsed stays in the box, the picker keeps its old value and no event
		// fires.
		if (parsedDate != null) {
			setValue(picker.getValue(), parsedDate, true);
		}
	}

	/**
	 * Add a ValuChangeHandler to this DateTimeInputWidget
	 * 
	 * @param handler
	 *            the handler to add
	 * @return a HandlerRegistration object that is used to remove the added handler
	 */
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Date> handler) {
		// Handlers are registered on this composite, which is the source that DateChangeEvent is
		// fired from.
		return addHandler(handler, ValueChangeEvent.getType());
	}

	// Class used to handle events related to the date & time text box and date picker
	private class DateTimeInputWidgetHandler implements ValueChangeHandler<Date>, BlurHandler, CloseHandler<PopupPanel> {

		// Would be called if the date picker value changes. If it does change, the date is set to its value, and the time remains the same.
		public void onValueChange(ValueChangeEvent<Date> event) {
			// The time comes from the text box, so picking a day keeps the typed time. If
			// "10:30:15" was typed, the new day gets 10:30:15; with empty or bad text it gets
			// 00:00:00. The picker's date object is changed in place.
			Date oldDate = parseDate(false), newDate = event.getValue();
			if (oldDate != null) {
				newDate.setHours(oldDate.getHours());
				newDate.setMinutes(oldDate.getMinutes());
				newDate.setSeconds(oldDate.getSeconds());
			} else {
				newDate.setHours(0);
				newDate.setMinutes(0);
				newDate.setSeconds(0);
			}
			// setValue runs before hideDatePicker. So when onClose parses the text again, it
			// matches the picker value and no second event fires.
			dateTimeBox.setReadOnly(false);
			setValue(oldDate, newDate, true);
			hideDatePicker();
			dateTimeBox.setFocus(true);
		}

		// Listens for when the popup window closes, then makes the date & time text box editable again and updates the date from it
		public void onClose(CloseEvent<PopupPanel> event) {
			dateTimeBox.setReadOnly(false);
			updateDateFromTextBox();
		}

		// Listens for the (user input) activities that would cause the blur event to occur, such as selecting a new component from the interface.
		public void onBlur(BlurEvent event) {
			// Focus moving into the open picker must not apply the text; onClose does that when
			// the popup closes.
			if (!isDatePickerShowing()) {
				updateDateFromTextBox();
			}
		}
	}

	/**
	 * A date change event that is a subtype of ValueChangeEvent
	 */
	static class DateChangeEvent extends ValueChangeEvent<Date> {

		public static <S extends HasValueChangeHandlers<Date> & HasHandlers> void fireIfNotEqualDates(S source, Date oldValue, Date newValue) {
			if (shouldFire(source, oldValue, newValue)) {
				source.fireEvent(new DateChangeEvent(newValue));
			}
		}

		/**
		 * Creates the event with a copy of the given date.
		 * 
		 * @param value
		 *            the value to set this to
		 */
		protected DateChangeEvent(Date value) {
			// The date is copied on the way in and again on the way out, so listeners cannot
			// change the widget's date through the event.
			super(CalendarUtil.copyDate(value));
		}

		@Override
		public Date getValue() {
			return CalendarUtil.copyDate(super.getValue());
		}
	}

	/**
	 * Used to format dates
	 * 
	 */
	public interface Format {

		/**
		 * Formats a date to a String.
		 * 
		 * @param dtiw
		 *            the widget associated with this formatter
		 * @param date
		 *            the date to format
		 * @return the string format of the date
		 */
		String format(DateTimeInputWidget dtiw, Date date);

		/**
		 * Parses a String to a date
		 * 
		 * @param dtiw
		 *            the widget associated with this parser
		 * @param text
		 *            the text to be parsed
		 * @param reportBadDate
		 *            true to report a bad date
		 * @return the date parsed into a {@link Date} object
		 */
		Date parse(DateTimeInputWidget dtiw, String text, boolean reportBadDate);

		/**
		 * Notifies the display that it should reset what it is displaying to the user.
		 * 
		 * @param dtiw
		 *            An associated date box
		 * @param abandon
		 *            If true, the user has abandonned any changes
		 */
		void reset(DateTimeInputWidget dtiw, boolean abandon);
	}
}
