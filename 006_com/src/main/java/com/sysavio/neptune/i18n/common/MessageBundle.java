/*
 * Looks up a message by key within a properties group, falling back to a default value, with
 * optional locale and substitution parameters, and exposes a locale map.
 */
package com.sysavio.neptune.i18n.common;

import java.util.Locale;
import java.util.Map;

public interface MessageBundle {
    String getMessageValue(String key, String propertiesGroup, String defaultValue);
    String getMessageValue(String key, String propertiesGroup, String defaultValue, Locale locale);
    String getMessageValue(String key, String propertiesGroup, String defaultValue, Locale locale, Object... substituteParams);
    
    Map<String, String> getAllLocaleMap();
}
