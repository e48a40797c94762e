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
 * A widget for assisting in allowing date entry. It contains a
 * {@link DatePicker} that can be activated from a button next to the
 * {@link DateTimeInputWidget#getTextBox()}.
 * 
 */
public class DateTimeInputWidget extends Composite implements HasValue<Date>,
      INeptuneWidget {

   /**
    * The format used to parse and render the selected date.
    */
   public interface Format {

      /**
       * Given the date, provide a textual representation.
       * 
       * @param dateTimeInput
       *           a non-null reference to the enclosing DateTimeInputWidget
       * @param date
       *           the date to be formatted, possibly null
       * @return a non-null String.
       */
      String format(DateTimeInputWidget dateTimeInput, Date date);

      /**
       * Given the formatted date, parse it into a date object.
       * 
       * @param dateTimeInput
       *           a non-null reference to the enclosing DateTimeInputWidget
       * @param text
       *           a possibly null String that represents the formatted date.
       * @param reportError
       *           if true, the format should update the error label to report
       *           and highlight errors
       * @return the Date.
       */
      Date parse(DateTimeInputWidget dateTimeInput, String text, boolean reportError);

      /**
       * Gives the chance to reset any state the format may be holding.
       * 
       * @param dateTimeInput
       *           a non-null reference to the enclosing DateTimeInputWidget
       * @param abandon
       *           true if the format is subsequently going to be replaced
       */
      void reset(DateTimeInputWidget dateTimeInput, boolean abandon);
   }

   /**
    * Icon shown on button to pop up a date picker.
    */
   private static final String DATEPICKER_BUTTON_ICON = "neptune_widget_toolkit/js/ext/resources/images/default/shared/calendar.gif";
   /**
    * The style applied to the button that pops up the date picker.
    */
   private static final String DATEPICKER_BUTTON_STYLENAME = "datePickerButton";

   /**
    * A handler that reformats and selects the date on both blur and
    * value changes.
    */
   private class DateTimeInputWidgetHandler implements
         ValueChangeHandler<Date>, BlurHandler, CloseHandler<PopupPanel> {
      
      /**
       * If no time was entered before, the time will be set to midnight.
       * @see com.google.gwt.event.logical.shared.ValueChangeHandler#onValueChange(com.google.gwt.event.logical.shared.ValueChangeEvent)
       */
      public void onValueChange(ValueChangeEvent<Date> event) {
         //
         // See if there is an existing time we should use
         //
         Date oldDate = DateTimeInputWidget.this.parseDate(false);
         // The picked day keeps the time of the date previously parsed from the text box, or
         // midnight if that text did not parse. For example, "14:30:15" in the box and the 3rd
         // picked gives the 3rd at 14:30:15.
         Date newDate = event.getValue();
         
         if( oldDate != null ){
           newDate.setHours(oldDate.getHours());
           newDate.setMinutes(oldDate.getMinutes());
           newDate.setSeconds(oldDate.getSeconds());
         }
         else {
            newDate.setHours(0);
            newDate.setMinutes(0);
            newDate.setSeconds(0);
         }
         
         // Make the text box editable again, then close the popup
         DateTimeInputWidget.this.dateTimeBox.setReadOnly(false);
         // The previously parsed date is the old value, so the change event compares against what
         // was typed, not the picker's value.
         DateTimeInputWidget.this.setValue(oldDate, newDate, true);
         // Hiding fires the popup's close event, so onClose reparses the text just written.
         DateTimeInputWidget.this.hideDatePicker();
         DateTimeInputWidget.this.dateTimeBox.setFocus(true);
      }

      /**
       * Also runs after a pick, because onValueChange hides the popup.
       */
      public void onClose(CloseEvent<PopupPanel> event) {
         // The popup was closed without selecting a date; make the text box
         // editable again and take the date from its text.
         DateTimeInputWidget.this.dateTimeBox.setReadOnly(false);
         DateTimeInputWidget.this.updateDateFromTextBox();
      }

      public void onBlur(BlurEvent event) {
         // Reparse the text when the widget loses focus, unless the picker is open.
         if (!isDatePickerShowing()) {
        	 updateDateFromTextBox();
         }
      }
   }
   
   /**
    * Event fired when a dates value changes.
    */
   static class DateChangeEvent extends ValueChangeEvent<Date> {

     /**
      * Fires a date change event if the new date does not equal the old date. If a
      * date change event is fired, a copy of {@code newValue} is made.
      * 
      * @param <S> the object type that implements HasValueChangeHandlers<Date> and HasHandlers
      * @param source the source of the handlers
      * @param oldValue the oldValue
      * @param newValue the newValue
      */
     public static <S extends HasValueChangeHandlers<Date> & HasHandlers> void fireIfNotEqualDates(
         S source, Date oldValue, Date newValue) {
       // Fires only when the dates differ by equals; null to null never fires.
       if (ValueChangeEvent.shouldFire(source, oldValue, newValue)) {
         source.fireEvent(new DateChangeEvent(newValue));
       }
     }

     /**
      * Makes a copy of {@code value}.
      * 
      * @param value the value
      */
     protected DateChangeEvent(Date value) {
       // The event holds its own copy, so handlers cannot change the date the widget keeps.
       super(CalendarUtil.copyDate(value));
     }

     /**
      * Returns a copy of the value.
      */
     @Override
     public Date getValue() {
       // Each call returns a fresh copy, so changing it does not alter the event.
       return CalendarUtil.copyDate(super.getValue());
     }
   }

   /**
    * The popup panel that will be showing the DatePicker.
    */
   private final PopupPanel popup;

   /**
    * The text box that provides access to the date.
    */
   private final TextBox dateTimeBox = new TextBox();

   /**
    * The date picker used to select a date.
    */
   private final DatePicker picker;

   /**
    * The push button to pop up the date picker.
    */
   private final PushButtonWidget datePickerButton;

   /**
    * The style applied to the popup showing the {@link DatePicker}.
    */
   private static final String POPUP_STYLENAME = "dateBoxPopup";


   /**
    * The format used to parse and render the selected date.
    */
   private Format format;

   private final HorizontalPanel dateTimePanel;

   /**
    * The style applied to the text box.
    */
   private static final String DATETIME_TEXTBOX_STYLENAME = "dateTimeField";

   /**
    * Creates a date/time input using the given picker, initial date and
    * format.
    */
   public DateTimeInputWidget(DatePicker picker, Date date, Format format) {
      // Create the components
      this.picker = picker;
      // Auto-hide closes the popup on a click outside it and the text box, which is an auto-hide
      // partner. Closing fires onClose.
      popup = new PopupPanel(true);
      // Checked only when assertions are enabled; without them a null format fails on first use.
      assert format != null : "Error:You cannot construct a DateTimeInputWidget "
            + "with a null format";
      this.format = format;

      // Setup the popup
      popup.addAutoHidePartner(dateTimeBox.getElement());
      popup.setWidget(picker);
      popup.setStyleName(POPUP_STYLENAME);

      ImageWidget image = new ImageWidget(DATEPICKER_BUTTON_ICON);
      datePickerButton = new PushButtonWidget(image);
      datePickerButton.addStyleDependentName(DATEPICKER_BUTTON_STYLENAME);
      datePickerButton.addClickHandler(new ClickHandler() {
         /**
          * @see com.google.gwt.event.dom.client.ClickHandler#onClick(ClickEvent)
          */
         public void onClick(ClickEvent event) {
            // Read-only is cleared again in onValueChange or onClose.
            if( !isDatePickerShowing() ){
               // Keep the text box read-only while the popup picker is open.
               dateTimeBox.setReadOnly(true);
            }

            // Show the date picker.
            DateTimeInputWidget.this.showDatePicker();
         }
      });

      dateTimePanel = new HorizontalPanel();
      dateTimePanel.add(dateTimeBox);
      dateTimePanel.add(datePickerButton);
      initWidget(dateTimePanel);
      dateTimeBox.addStyleDependentName(DATETIME_TEXTBOX_STYLENAME);

      // Register event handlers
      DateTimeInputWidgetHandler handler = new DateTimeInputWidgetHandler();
      picker.addValueChangeHandler(handler);
      dateTimeBox.addBlurHandler(handler);
      popup.addCloseHandler(handler);
      // fireEvents is false, so construction never fires a change event.
      setValue(date);
   }
   
   @Override
   public void addStyleDependentName(String styleSuffix) {
	   // Dependent style names go to the text box, not to the composite panel.
	   dateTimeBox.addStyleDependentName(styleSuffix);
   }

   @Override
   public void removeStyleDependentName(String styleSuffix) {
	   dateTimeBox.removeStyleDependentName(styleSuffix);      
   }

   /**
    * Gets the associated text box.
    */
   public TextBox getTextBox() {
      return dateTimeBox;
   }

   /**
    * Gets the tab index attribute.
    */
   public int getTabIndex() {
      return dateTimeBox.getTabIndex();
   }

   /**
    * Returns the {@link Format} that this widget uses to parse and render the
    * date.
    */
   public Format getFormat() {
      return format;
   }


   /**
    * Gets the cursor position within the text field.
    * @return the cursor position
    */
   public int getCursorPos() {
      return dateTimeBox.getCursorPos();
   }

   /**
    * Gets the {@link com.google.gwt.user.datepicker.client.DatePicker} that is
    * optionally displayed.
    * 
    * @return the {@link DatePicker}
    */
   public DatePicker getDatePicker() {
      return picker;
   }

   /**
    * Show the date picker popup.
    */
   private void showDatePicker() {
      /*
       * Try to get the date from the string that the user entered. If it can't
       * be parsed, show the current month.
       */
      Date current = parseDate(false);
      // Empty or unparsable text opens the picker on the current month.
      if (current == null) {
         current = new Date();
      }
      picker.setCurrentMonth(current);
      popup.showRelativeTo(datePickerButton);
   }

   /**
    * Hide the date picker popup.
    */
   private void hideDatePicker() {
      popup.hide();
   }

   /**
    * Returns true if the date picker popup is showing.
    */
   public boolean isDatePickerShowing() {
      return popup.isShowing();
   }

   /**
    * Tries to parse the date from the text box, using the {@link Format}.
    * 
    * @param reportError true if the low-level parser should report and
    *           highlight errors
    * @return the parsed date, possibly null
    */
   private Date parseDate(boolean reportError) {
      // Reset the format
      if (reportError) {
         // The format is reset only when errors are reported, so a silent parse leaves any shown
         // error as it was.
         getFormat().reset(this, false);
      }

      // Try to get the date from the text box
      String text = dateTimeBox.getText().trim();
      // The text is trimmed first, so surrounding spaces never reach the format.
      return getFormat().parse(this, text, reportError);
   }

   @Override
   public void setValue(Date date) {
      setValue(date, false);
   }

   public void setValue(Date date, boolean fireEvents) {
      // The picker's value serves as the old date for the change comparison.
      setValue(picker.getValue(), date, fireEvents);
   }

   public Date getValue() {
      // Reparses the text on every call and reports errors. The result can differ from the
      // picker's value if the text was edited.
      return parseDate(true);
   }

   /**
    * Set the values in the widget, optionally firing events.
    * 
    * @param oldDate
    *           the old date value
    * @param date
    *           the new date
    * @param fireEvents
    *           If true, fire events after the value changes
    */
   private void setValue(Date oldDate, Date date, boolean fireEvents) {
      // A null date leaves the picker's shown month unchanged.
      if (date != null) {
         picker.setCurrentMonth(date);
      }

      // Don't fire events in the picker.
      picker.setValue(date, false);

      // Reformat the date into the text box.
      format.reset(this, false);
      // The format is reset just before formatting, so the text reflects date alone.
      dateTimeBox.setText(getFormat().format(this, date));

      // fires the value change event, if they are not equal
      if (fireEvents) {
         DateChangeEvent.fireIfNotEqualDates(this, oldDate, date);
      }
   }

   /**
    * Sets the access key.
    */
   public void setAccessKey(char key) {
      dateTimeBox.setAccessKey(key);
   }

   /**
    * Sets whether this widget is enabled.
    * 
    * @param enabled <code>true</code> to enable the widget, <code>false</code>
    *           to disable it.
    */
   public void setEnabled(boolean enabled) {
      dateTimeBox.setEnabled(enabled);
   }

   public void setFocus(boolean focused) {
      dateTimeBox.setFocus(focused);
   }

   /**
    * Sets the tab index.
    */
   public void setTabIndex(int index) {
      dateTimeBox.setTabIndex(index);
   }

   /**
    * Sets the format that this widget uses to parse and render the date.
    * 
    * @param format Format to be associated with this widget
    */
   public void setFormat(Format format) {
      assert format != null : "A DateTimeInputWidget cannot have a null format";
      // Same instance is a no-op. The date must be read with the old format before it is
      // abandoned, then re-rendered with the new one.
      if (this.format != format) {
         Date date = getValue();
         this.format.reset(this, true);
         this.format = format;
         setValue(date);
      }
   }
   
   /**
    * Based on the value of the format and the current value of the text box,
    * fire a change of the currently selected date in the date picker.
    */
   private void updateDateFromTextBox() {
      Date parsedDate = parseDate(true);
      // Unparsable text leaves the picker and the text unchanged and fires nothing. Any errors are
      // reported through the format.
      if (parsedDate != null) {
         // Rewrites the text in the format's canonical form, and fires only if the date differs
         // from the picker's value.
         setValue(picker.getValue(), parsedDate, true);
      }
   }

   public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Date> handler) {
      return addHandler(handler, ValueChangeEvent.getType());
   }

}
