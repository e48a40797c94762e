/*
 * Carries two lists of validation messages, one raw and one localized, and reports the raw list as
 * the exception message. The constructors and setters take the caller's list by reference instead
 * of copying it. Passing null empties the list already held rather than storing null, so both
 * getters always return a non-null list.
 */
package com.sysavio.neptune.widgettoolkit.client.application;

import java.util.ArrayList;
import java.util.List;

/**
 * An exception class which holds a list of validation error messages.
 */
public class ValidationException extends NeptuneException {

    private static final long serialVersionUID = 1L;

    private List<String> validationMessages = new ArrayList<String>();
    
    private List<String> localizedValidationMessages = new ArrayList<String>();

    public ValidationException() {
        super();
    }

    public ValidationException(List<String> validationMessages) {
        setValidationMessages(validationMessages);
    }

    public ValidationException(List<String> validationMessages, List<String> localizedValidationMessages) {
        setValidationMessages(validationMessages);
        setLocalizedValidationMessages(localizedValidationMessages);
    }

    public List<String> getValidationMessages() {
        return validationMessages;
    }

    /**
     * Null clears the list currently held. If an earlier call adopted a caller's list, clearing it
     * also empties that caller's list.
     */
    public void setValidationMessages(List<String> validationMessages) {
        if (validationMessages == null) {
            this.validationMessages.clear();
        } else {
            this.validationMessages = validationMessages;
        }
    }

    public List<String> getLocalizedValidationMessages() {
        return localizedValidationMessages;
    }

    public void setLocalizedValidationMessages(List<String> localizedValidationMessages) {
        if (localizedValidationMessages == null) {
            this.localizedValidationMessages.clear();
        } else {
            this.localizedValidationMessages = localizedValidationMessages;
        }
    }

    /**
     * The message is the raw list's toString, so messages "a" and "b" give "[a, b]" and an empty
     * list gives "[]". The localized messages are not included.
     */
    @Override
    public String getMessage() {
        return validationMessages.toString();
    }
}
