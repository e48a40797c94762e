package com.sysavio.neptune.usermgmt.service;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.ApplicationException;

/**
 * A user action that cannot be done. The error code names the reason; the parameters are the
 * values a localized message for the code is formatted with, in order.
 */
@ApplicationException(rollback = true)
public class UserActionException extends RuntimeException
{
    private static final long serialVersionUID = -1502744720328101962L;

    private final String errorCode;
    private final List<String> parameters = new ArrayList<String>();

    /**
     * @param errorCode the error code
     * @param message the message (English)
     */
    public UserActionException( String errorCode, String message )
    {
        super( message );
        this.errorCode = errorCode;
    }

    /**
     * @param errorCode the error code
     * @param message the message (English)
     * @param cause the cause
     */
    public UserActionException( String errorCode, String message, Throwable cause )
    {
        super( message, cause );
        this.errorCode = errorCode;
    }

    public String getErrorCode()
    {
        return this.errorCode;
    }

    /**
     * @return the message parameters; the list can be added to
     */
    public List<String> getParameters()
    {
        return this.parameters;
    }
}
