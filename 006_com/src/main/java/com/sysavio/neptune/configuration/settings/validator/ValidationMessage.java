/*
 * Holds one validation message with its language and optional nested lists of localized strings as
 * parameters; values are set only through the constructors and read back through the getters.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;

import java.util.List;

public class ValidationMessage
{
    private String lang;
    private String message;
    /**
     * Stored as passed in, without copying, so the caller's list and this object share it.
     */
    private List<List<LocalizedString>> params;
    
    public ValidationMessage(String message, String lang, List<List<LocalizedString>> params)
    {
        this.message = message;
        this.lang = lang;
        this.params = params;
    }
    
    /**
     * Leaves params null, so callers of getParams must handle a null result.
     */
    public ValidationMessage(String message, String lang)
    {
        this.message = message;
        this.lang = lang;
    }

    /**
     * @return the lang
     */
    public String getLang()
    {
        return lang;
    }

    /**
     * @return the message
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * @return the params
     */
    public List<List<LocalizedString>> getParams()
    {
        return params;
    }
}
