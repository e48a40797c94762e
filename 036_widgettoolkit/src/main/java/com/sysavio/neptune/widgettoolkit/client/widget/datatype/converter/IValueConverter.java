package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

/**
 * Interface to define how a view shall convert string values
 * to and from typed values. Think of it as a convertor for 
 * data that is used as input of a view or any data type trying
 * to convert from a string to a typed value or vice versa.
 * 
 * @param <DataType> the class for the data type to convertor
 * 
 */
public interface IValueConverter<DataType> {
  
  /**
   * Parse and convert a string to a data type value.
   * 
   * @param value a string value to be parsed and converted to
   * a typed value
   * @return a typed value of which the data type is defined by
   * convertor.
   * @throws ValueFormatException raised when parsing and converting failed.
   */
  DataType getTypedValue(String value) throws ValueFormatException;

  /**
   * Convert a typed value to its string form.
   * 
   * @param typedValue the typed value to convert
   * @return the string value
   */
  String getStringValue(DataType typedValue);

}
