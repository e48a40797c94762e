package com.ericsson.neptune.alerts.entity;

import java.util.Map;

/**
 * Picks the message of a locale out of messages keyed by locale value, such as "en_US".
 */
final class LocalizedMessages {

    private LocalizedMessages() {
    }

    /**
     * Returns the message of the locale, else of its language, else the first message; null when
     * there are no messages.
     */
    static String get(Map<String, String> messages, String locale) {
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        if (locale != null) {
            String message = messages.get(locale);
            if (message != null) {
                return message;
            }
            int separator = locale.indexOf('_');
            if (separator > 0) {
                message = messages.get(locale.substring(0, separator));
                if (message != null) {
                    return message;
                }
            }
        }
        return messages.values().iterator().next();
    }
}
