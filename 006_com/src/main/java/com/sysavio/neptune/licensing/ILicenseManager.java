package com.sysavio.neptune.licensing;

import java.util.Properties;

/**
 * Interface for classes which manage license files for the module being executed.
 */
public interface ILicenseManager
{
    /**
     * Key of the expiration date entry in the license properties. Pass it to getProperty, which
     * returns null when the license file has no such entry. This interface does not fix the format
     * of the value.
     */
    public static final String EXPIRATION_DATE_KEY = "expirationDate";
    
    /**
     * Attempts to read/load the license properties file.
     * 
     * @return the license properties.
     * 
     * @throws InvalidLicenseException
     *             if a failure occurs while attempting to read the license properties file.
     */
    public Properties getProperties()
        throws InvalidLicenseException;

    /**
     * Retrieves the specified property from the license file.
     * 
     * @param name
     *            The name of the property to retrieve.
     * 
     * @return The property value or null if it cannot be found.
     * 
     * @throws InvalidLicenseException
     *             if a failure occurs while attempting to read the license properties file.
     */
    public String getProperty( String name )
        throws InvalidLicenseException;

    /**
     * Indicates whether or not the host is licensed for CMS compact mode.
     * 
     * @return {@code true} if the host is licensed for compact mode.
     */
    public boolean isCMSCompact();
    
    /**
     * Adds a listener to be notified when license file changes
     */
    public void addLicenseChangeListener(ILicenseChangeListener listener);
}
