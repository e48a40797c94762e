package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

import java.util.Date;

/**
 * Values on both sides are strings; the two format patterns decide which string form is the typed
 * value and which is shown.
 */
public interface IDateConverter extends IValueConverter<String>{

  /**
   * Get date format for input string value.
   *  
   * @return the date format pattern for input values.
   */
  String getInputFormat();
  
  /**
   * Get format pattern for output string value.
   * 
   * @return the format pattern for displayed date strings.
   */
  String getDisplayFormat();

  /**
   * @param value entered by the user, to be parsed into a date object.
   * @return the date object parsed from the input string in the inputFormat
   */
  Date getDateForInputValue(String value) throws ValueFormatException;
  
  /**
   * @param value a formatted date string object, in the displayFormat
   * @return a new date object parsed from the date string in the displayFormat
   */
  Date getDateForDisplayValue(String value) throws ValueFormatException;
  
  /**
   * @param value a date object
   * @return the date formatted as a string in the inputFormat
   */
  String getInputValue(Date value);
  
  /**
   * @param value a date object
   * @return the date formatted as a string in the displayFormat
   */
  String getDisplayValue(Date value);
}
