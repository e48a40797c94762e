package com.sysavio.neptune.usermgmt.service;

/**
 * A user could not be synchronized with the external user directory.
 */
public class UserSynchronizationException extends RuntimeException
{
    private static final long serialVersionUID = 3114936652063937447L;

    public UserSynchronizationException( String message )
    {
        super( message );
    }

    public UserSynchronizationException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
