/*
 * Checked exception carrying validation results, either a caller-supplied list or a one-element
 * list built from a single result. getValidationErrorsAsJSON formats the results with
 * ValidationMessageHelper.formatErrorMessages and wraps the texts as quoted strings in a JSON
 * array.
 */
package com.sysavio.neptune.validation;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.sysavio.neptune.configuration.settings.util.ValidationMessageHelper;
import com.sysavio.neptune.configuration.settings.validator.ValidationResult;

import java.util.ArrayList;
import java.util.List;

public class SettingValidationException extends Exception
{
    private static final long serialVersionUID = 1L;

    private List<ValidationResult> validationErrors;

    public SettingValidationException(List<ValidationResult> errors)
    {
        // Keeps the caller's list reference, so later changes to that list show through
        // getValidationErrors.
        this.validationErrors = errors;
    }

    /**
     * For a single error; the list then holds just this result.
     */
    public SettingValidationException(ValidationResult error)
    {
        this.validationErrors = new ArrayList<ValidationResult>(1);
        this.validationErrors.add(error);
    }

    public List<ValidationResult> getValidationErrors()
    {
        return validationErrors;
    }

    /**
     * Returns a JSON String from the validation error messages 
     * @return String 
     */
    public String getValidationErrorsAsJSON()
    {
        StringBuffer errosJSON = new StringBuffer();
        List<String> erros = ValidationMessageHelper.formatErrorMessages(validationErrors);
        errosJSON.append("{\"Errors\": { \"Error\":[ \n ");
        for (String error : erros)
        {
            errosJSON.append("\"");
            // quoteAsString escapes quotes, backslashes and control characters so each message
            // forms a valid JSON string; String.valueOf turns a null entry into the text null.
            errosJSON.append(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(error)));
            errosJSON.append("\",");
        }
        // For messages a and b the buffer ends with "a","b",]}} before the trailing comma is
        // dropped below; with no messages it ends [ \n ]}} and is left unchanged.
        errosJSON.append("]}}");

        // drop the trailing comma after the last error
        return errosJSON.toString().replace(",]", "]");
    }
}
