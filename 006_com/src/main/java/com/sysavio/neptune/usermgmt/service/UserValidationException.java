package com.sysavio.neptune.usermgmt.service;

/**
 * Checked exception of a user validity service; it can carry a localized message separate from
 * the plain message.
 */
public class UserValidationException extends Exception
{
    private static final long serialVersionUID = -6035262118473590473L;
    /**
     * Stays null unless a constructor that takes a localizedMessage argument is used.
     */
    private String localizedMessage;

    public UserValidationException()
    {
        super();
    }

    public UserValidationException( String message )
    {
        super( message );
    }

    public UserValidationException( String message, String localizedMessage )
    {
        super( message );
        this.localizedMessage = localizedMessage;
    }

    public UserValidationException( String message, Throwable cause )
    {
        super( message, cause );
    }

    public UserValidationException( String message, String localizedMessage, Throwable cause )
    {
        super( message, cause );
        this.localizedMessage = localizedMessage;
    }

    /**
     * Get localized message; the plain message when no localized one was given.
     */
    @Override
    public String getLocalizedMessage()
    {
        return this.localizedMessage != null ? this.localizedMessage : getMessage();
    }
}
