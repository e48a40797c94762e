package com.ericsson.neptune.alerts.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Map;

/**
 * A way to recover from an alert, as sent by an alert provider. A Command option is run by
 * posting its parameters as JSON to its url.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecoveryOption implements Serializable {

    private static final long serialVersionUID = -2830297311716215458L;

    private String name;
    private RecoveryOptionType type;
    private String url;
    private Map<String, String> parameters;
    /**
     * Display names keyed by locale value, such as "en_US".
     */
    private Map<String, String> localizedMessages;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RecoveryOptionType getType() {
        return type;
    }

    public void setType(RecoveryOptionType type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public Map<String, String> getLocalizedMessages() {
        return localizedMessages;
    }

    public void setLocalizedMessages(Map<String, String> localizedMessages) {
        this.localizedMessages = localizedMessages;
    }

    /**
     * Returns the display name in the given locale, falling back to the name when there is no
     * localized one.
     */
    public String getLocalizedMessages(String locale) {
        String message = LocalizedMessages.get(localizedMessages, locale);
        return message != null ? message : name;
    }

    @Override
    public String toString() {
        return "RecoveryOption[name=" + name + ", type=" + type + ", url=" + url + ", parameters=" + parameters + "]";
    }
}
