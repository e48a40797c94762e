package com.sysavio.neptune.usermgmt.external;

import java.util.Map;

import javax.security.auth.login.LoginException;

/**
 * Checks a user's password, for the login module.
 */
public interface IUserAuthenticationService {

    /**
     * Sets the properties the login module was configured with (e.g. "datasource.name").
     *
     * @param properties
     *            the properties
     */
    void setProperties(Map<String, String> properties);

    /**
     * Authenticates the user.
     *
     * @param userName
     *            the user name
     * @param password
     *            the password
     * @param externalKey
     *            the external key of the stored user, or null
     * @throws LoginException
     *             if the user is unknown or the password is wrong
     */
    void authenticateUser(String userName, String password, String externalKey) throws LoginException;
}
