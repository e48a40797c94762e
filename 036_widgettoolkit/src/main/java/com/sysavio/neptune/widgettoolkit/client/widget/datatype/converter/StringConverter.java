/*
 * Identity converter for plain strings: both directions return the argument unchanged, null
 * included.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

public class StringConverter implements IValueConverter<String> {

  @Override
  public String getStringValue(String typedValue) {
    return typedValue;
  }

  @Override
  public String getTypedValue(String value) {
    return value;
  }

}
