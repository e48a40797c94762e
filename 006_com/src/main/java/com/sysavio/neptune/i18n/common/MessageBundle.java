package com.sysavio.neptune.i18n.common;

import java.util.Locale;
import java.util.Map;

public interface MessageBundle {
    /**
     * The overloads add an explicit locale and then substitution parameters.
     */
    String getMessageValue(String bundleName, String key, String defaultValue);
    String getMessageValue(String bundleName, String key, String defaultValue, Locale locale);
    String getMessageValue(String bundleName, String key, String defaultValue, Locale locale, Object... substituteParams);
    
    Map<String, String> getAllLocaleMap();
}
