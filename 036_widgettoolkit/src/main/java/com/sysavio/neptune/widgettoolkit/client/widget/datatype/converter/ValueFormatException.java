/*
 * Unchecked exception thrown by converters when text cannot be parsed, so callers need not declare
 * it.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

public class ValueFormatException extends RuntimeException {

  /**
   * Auto-generated serial id.
   */
  private static final long serialVersionUID = 256407555107043675L;
  
  public ValueFormatException() {
    super();
  }
  
  public ValueFormatException(String message) {
    super(message);
  }

}
