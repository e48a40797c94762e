/*
 * Converts date text between an input pattern and a display pattern held as mutable fields, using
 * GWT DateTimeFormat. Each string-to-string method goes through the private convert overloads:
 * parse the text with one pattern into a Date, then format that Date with the other. The
 * Date-based methods use one overload only. Because the setters replace the patterns, later calls
 * use the new patterns.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;

public class DateConverter implements IDateConverter {
  
  private String inputFormat;
  
  private String outputFormat;
  
  public DateConverter(String inputFormat, String outputFormat) {
    this.inputFormat = inputFormat;
    this.outputFormat = outputFormat;
  }

  @Override
  public String getInputFormat() {
    return inputFormat;
  }
  
  @Override
  public String getDisplayFormat() {
    return outputFormat;
  }

  /**
   * Input-pattern text becomes display-pattern text; on any parse failure the original text is
   * returned unchanged instead of throwing.
   */
  @Override
  public String getStringValue(String typedValue) {
    String value = null;
    try {
      value = convert(typedValue, inputFormat, outputFormat);
    } catch (Exception e) {
      value = typedValue;
    }
    return value;
  }

  /**
   * This is the reverse of getStringValue, from display-pattern text to input-pattern text, but
   * here a failure becomes ValueFormatException rather than passing the text through.
   */
  @Override
  public String getTypedValue(String value) throws ValueFormatException {
    String convertedValue = null;
    try {
      convertedValue = convert(value, outputFormat, inputFormat);
    } catch (Exception e) {
      throw new ValueFormatException("Failed to convert value(" + value 
          + ") with format(" + outputFormat
          + ") into date with format(" + inputFormat + ").");
    }
    return convertedValue;
  }
  
  @Override
  public Date getDateForInputValue(String value) {
    return getDateForValue(value, inputFormat);
  }
  
  @Override
  public Date getDateForDisplayValue(String value) {
    return getDateForValue(value, outputFormat);
  }
  
  @Override
  public String getInputValue(Date date) {
    return convert(date, inputFormat);
  }
  
  @Override
  public String getDisplayValue(Date date) {
    return convert(date, outputFormat);
  }

  /**
   * Shared by both getDateFor methods: blank text gives null, and text that fails to parse is
   * rethrown as ValueFormatException naming the pattern.
   */
  private Date getDateForValue(String value, String format) {
    Date date = null;
    try {
      date = convert(value, format);
    } catch (Exception e) {
      throw new ValueFormatException("Failed to convert value(" + value 
          + ") with format(" + format
          + ") into date.");
    }
    return date;
  }
  
  private String convert(String value, String inFormat, String outFormat) {
    Date date = convert(value, inFormat);
    return convert(date, outFormat);
  }
  
  private Date convert(String value, String formatPattern) {
    // Null or blank text maps to null, so every public method returns null for empty input instead
    // of failing.
    if (value == null || value.trim().length() == 0) {
      return null;
    } else {
      value = value.trim();
    }
    DateTimeFormat format = DateTimeFormat.getFormat(formatPattern);
    // parseStrict rejects text that does not match the pattern exactly and throws
    // IllegalArgumentException, which the callers above catch.
    return format.parseStrict(value);
  }

  private String convert(Date value, String formatPattern) {
    if (value == null) {
      return null;
    }
    DateTimeFormat format = DateTimeFormat.getFormat(formatPattern);
    return format.format(value);
  }

  /**
   * Returns the same field as getDisplayFormat.
   */
  public String getOutputFormat() {
    return outputFormat;
  }

  public void setOutputFormat(String outputFormat) {
    this.outputFormat = outputFormat;
  }

  public void setInputFormat(String inputFormat) {
    this.inputFormat = inputFormat;
  }

}
