package com.sysavio.neptune.validation;

import com.sysavio.neptune.configuration.settings.util.ValidationMessageHelper;
import com.sysavio.neptune.configuration.settings.validator.ValidationResult;

import java.util.ArrayList;
import java.util.List;

public class SettingValidationException extends Exception
{
    private static final long serialVersionUID = 1L;

    private List<ValidationResult> validationErrors;

    /**
     * The list is stored as passed, not copied, so later changes to it show in
     * getValidationErrors.
     */
    public SettingValidationException(List<ValidationResult> errors)
    {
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
        // Each message is quoted and followed by a comma; with no errors the Error array stays
        // empty.
        for (String error : erros)
        {
            errosJSON.append("\"");
            errosJSON.append(escapeJson(String.valueOf(error)));
            errosJSON.append("\",");
        }
        errosJSON.append("]}}");

        // drop the trailing comma after the last error
        return errosJSON.toString().replace(",]", "]");
    }

    private static String escapeJson(String s)
    {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20)
                    {
                        sb.append(String.format("\\u%04x", (int) c));
                    }
                    else
                    {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
