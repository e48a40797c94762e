/*
 * Declares text lookup by key and properties group with a fallback default, an optional locale and
 * placeholder arguments, plus access to the page's locale map.
 */
package com.sysavio.neptune.widgettoolkit.client.i18n.common;

import com.google.gwt.i18n.client.Dictionary;

public interface MessageBundle {


     String getMessageValue(String key, String propertiesGroup,String defaultValue);

     String getMessageValue(String key, String propertiesGroup, String defaultValue, String locale);

     String getMessageValue(String key, String propertiesGroup, String defaultValue, String locale, Object... arguments);

     Dictionary getAllLocaleMap();


}
