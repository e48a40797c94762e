package com.sysavio.neptune.configuration.settings.util;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.validator.ValidationMessage;
import com.sysavio.neptune.configuration.settings.validator.ValidationResult;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns validation results into plain message texts.
 */
public final class ValidationMessageHelper
{
    private ValidationMessageHelper()
    {
    }

    /**
     * Formats every message of every result, filling each {n} with the first text of the n-th
     * parameter. A message without parameters is returned as it is. A null list gives an empty
     * list.
     */
    public static List<String> formatErrorMessages(List<ValidationResult> results)
    {
        List<String> formatted = new ArrayList<String>();
        if (results == null)
        {
            return formatted;
        }
        for (ValidationResult result : results)
        {
            for (ValidationMessage message : result.getMessages())
            {
                formatted.add(formatMessage(message));
            }
        }
        return formatted;
    }

    private static String formatMessage(ValidationMessage message)
    {
        if (message.getParams() == null || message.getParams().isEmpty())
        {
            return message.getMessage();
        }
        List<String> params = new ArrayList<String>(message.getParams().size());
        for (List<LocalizedString> param : message.getParams())
        {
            params.add(param.isEmpty() ? "" : param.get(0).getValue());
        }
        return MessageFormat.format(message.getMessage(), params.toArray());
    }
}
