package com.ericsson.neptune.alerts.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * An alert raised by an alert provider, read from the provider's JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Alert implements Serializable {

    private static final long serialVersionUID = 4386271437560851395L;

    /**
     * Name of the item the alert is about.
     */
    private String objectId;
    /**
     * Type of the item the alert is about.
     */
    private String type;
    private SeverityType severity;
    private Date time;
    /**
     * Messages keyed by locale value, such as "en_US".
     */
    private Map<String, String> localizedMessages;
    private String detailedMessage;
    private List<RecoveryOption> recoveryOptions;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public SeverityType getSeverity() {
        return severity;
    }

    public void setSeverity(SeverityType severity) {
        this.severity = severity;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Map<String, String> getLocalizedMessages() {
        return localizedMessages;
    }

    public void setLocalizedMessages(Map<String, String> localizedMessages) {
        this.localizedMessages = localizedMessages;
    }

    /**
     * Returns the message in the given locale, else in its language, else the first message.
     */
    public String getLocalizedMessages(String locale) {
        return LocalizedMessages.get(localizedMessages, locale);
    }

    public String getDetailedMessage() {
        return detailedMessage;
    }

    public void setDetailedMessage(String detailedMessage) {
        this.detailedMessage = detailedMessage;
    }

    public List<RecoveryOption> getRecoveryOptions() {
        return recoveryOptions;
    }

    public void setRecoveryOptions(List<RecoveryOption> recoveryOptions) {
        this.recoveryOptions = recoveryOptions;
    }
}
