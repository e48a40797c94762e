package com.sysavio.neptune.licensing;

/**
 * Thrown when the license file is missing, cannot be read or does not pass validation.
 */
public class InvalidLicenseException extends Exception
{
    private static final long serialVersionUID = 1L;

    public InvalidLicenseException( String message )
    {
        super( message );
    }

    public InvalidLicenseException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
