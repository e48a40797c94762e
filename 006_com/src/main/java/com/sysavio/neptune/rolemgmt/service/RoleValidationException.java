package com.sysavio.neptune.rolemgmt.service;

/**
 * Checked exception that can carry a localized message separate from the plain message.
 */
public class RoleValidationException extends Exception
{
    /**
     * Default serial version UID.
     */
    private static final long serialVersionUID = -2374450518055526625L;
    /**
     * Stays null unless one of the constructors that take a localizedMessage argument is used.
     */
    private String localizedMessage;

    /**
     * Constructor.
     */
    public RoleValidationException()
    {
        super();
    }

    /**
     * Constructor.
     * 
     * @param message
     *            the message
     * @param cause
     *            the cause
     */
    public RoleValidationException( String message, Throwable cause )
    {
        super( message, cause );
    }

    /**
     * Constructor.
     * 
     * @param message
     *            the message
     * @param localizedMessage
     *            the localized message
     * @param cause
     *            the cause
     */
    public RoleValidationException( String message, String localizedMessage, Throwable cause )
    {
        super( message, cause );
        this.localizedMessage = localizedMessage;
    }

    /**
     * Constructor.
     * 
     * @param message
     *            the message
     */
    public RoleValidationException( String message )
    {
        super( message );
    }

    /**
     * Constructor.
     * 
     * @param message
     *            the message
     * @param localizedMessage
     *            the localized message
     */
    public RoleValidationException( String message, String localizedMessage )
    {
        super( message );
        this.localizedMessage = localizedMessage;
    }

    /**
     * Constructor.
     * 
     * @param cause
     *            the cause
     */
    public RoleValidationException( Throwable cause )
    {
        super( cause );
    }

    /**
     * Get localized message.
     */
    @Override
    public String getLocalizedMessage()
    {
        return this.localizedMessage;
    }
}
