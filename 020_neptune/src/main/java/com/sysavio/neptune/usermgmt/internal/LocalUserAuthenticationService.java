package com.sysavio.neptune.usermgmt.internal;

import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.jboss.security.auth.spi.Util;

/**
 * The local user authentication service. This is only used to support local
 * users. The password is hashed before it is compared with the stored one.
 */
public class LocalUserAuthenticationService implements IUserAuthenticationService {

    /** The properties. */
    private final Map<String, String> properties = new HashMap<>();

    /** The hash algorithm. */
    private static final String HASH_ALGORITHM = "SHA";

    /**
     * Gets the properties.
     *
     * @return the properties
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.sysavio.neptune.usermgmt.external.IUserAuthenticationService#setProperties(java.util.Map)
     */
    @Override
    public void setProperties(Map<String, String> properties) {
        this.properties.clear();
        if (properties != null) {
            this.properties.putAll(properties);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.sysavio.neptune.usermgmt.external.IUserAuthenticationService#authenticateUser
     * (java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void authenticateUser(String userName, String password, String externalKey) throws LoginException {
        boolean isExistingUser = false;
        String expectedPassword = null;
        boolean isActive = false;

        // The password needs to be hashed so that it can be matched with the
        // password stored in database.
        password = hashPassword(password);

        // Query DB for the stored password and whether the user is active.
        String name = getPropertyValue("datasource.name", "java:/neptune/datasource");
        ConnectionManager connectionManager = new ConnectionManager(name);
        boolean isConnectionActive = connectionManager.isCurrentConnectionActive();
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = connectionManager.getCurrentConnection();
            String query = "SELECT PASSWORD, ACTIVE FROM CMS_USER WHERE USERNAME = ?";
            statement = connection.prepareStatement(query);
            statement.setString(1, userName);
            ResultSet resultSet = statement.executeQuery();
            if (resultSet.next()) {
                isExistingUser = true;
                expectedPassword = resultSet.getString(1);
                isActive = ("1".equals(resultSet.getString(2))) ? true : false;
            }

        } catch (SQLException e) {
            String msg = "Failed to execute local authentication query when authenticating user " +
                    userName + "error: " + e.getLocalizedMessage();
            throw new RuntimeException(msg, e);
        } finally {
            connectionManager.closeSQLStatement(statement);
            if (!isConnectionActive) {
                connectionManager.closeCurrentConnection();
            }
        }

        if (isExistingUser) {
            if (password == null || !password.equals(expectedPassword)) {
                throw new FailedLoginException("The password is incorrect.");
            } else if (!isActive) {
                throw new FailedLoginException("The user is not active.");
            }
        } else {
            throw new AccountNotFoundException("The user name is invalid.");
        }
    }

    /**
     * Gets the specified property value.
     *
     * @param name
     *            the property name
     * @param defaultValue
     *            the default value
     * @return the property value; if not found, return the default value.
     */
    private String getPropertyValue(String name, String defaultValue) {
        String value = properties.get(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Hashes a password using the HASH_ALGORITHM.
     *
     * @param password
     *            the password
     * @return the hashed password
     */
    private String hashPassword(String password) {
        return Util.createPasswordHash(HASH_ALGORITHM, "HEX", null, null, password);
    }
}
