package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a validation: failed or succeeded, with the messages that explain a failure. The
 * methods return the result itself, so calls can be chained, e.g.
 * {@code result.fail().addMessage(message, lang, params)}.
 */
public class ValidationResult
{
    /**
     * Null until fail or success is called, so a new result has neither failed nor succeeded.
     */
    private Boolean succeeded;
    private List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

    public ValidationResult fail()
    {
        this.succeeded = Boolean.FALSE;
        return this;
    }

    public ValidationResult success()
    {
        this.succeeded = Boolean.TRUE;
        return this;
    }

    public boolean hasFailed()
    {
        return Boolean.FALSE.equals(succeeded);
    }

    public boolean hasSucceed()
    {
        return Boolean.TRUE.equals(succeeded);
    }

    /**
     * Adds a message without parameters; its params stay null.
     */
    public ValidationResult addMessage(String message, String lang)
    {
        messages.add(new ValidationMessage(message, lang));
        return this;
    }

    /**
     * Adds a message whose {0}, {1} ... are filled from params, one list of localized texts per
     * parameter.
     */
    public ValidationResult addMessage(String message, String lang, List<List<LocalizedString>> params)
    {
        messages.add(new ValidationMessage(message, lang, params));
        return this;
    }

    /**
     * @return the messages in the order they were added; the live list
     */
    public List<ValidationMessage> getMessages()
    {
        return messages;
    }
}
