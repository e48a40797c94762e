package com.sysavio.workflow.core.util;

import org.apache.commons.lang.StringUtils;

/**
 * Conversions of configuration values read as strings.
 */
public final class Configuration {

    private Configuration() {
    }

    /**
     * The value as an Integer, or defaultValue when it is blank or not a whole number.
     */
    public static Integer toInteger(String value, Integer defaultValue) {
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
