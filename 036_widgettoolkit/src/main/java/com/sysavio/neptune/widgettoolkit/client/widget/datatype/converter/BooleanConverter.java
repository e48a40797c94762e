/*
 * Converts between Boolean values and their text form, mapping null to null in both directions and
 * blank text to null.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

public class BooleanConverter implements IValueConverter<Boolean> {

  @Override
  public String getStringValue(Boolean typedValue) {
    return typedValue == null ? null : typedValue.toString();
  }

  @Override
  public Boolean getTypedValue(String value) {
    // The Boolean(String) constructor yields true only for "true" in any letter case and false for
    // any other non-blank text, so this never throws.
    return (value == null || value.trim().length() == 0) ? null : new Boolean(
        value.trim());
  }

}
