package com.sysavio.neptune.usermgmt.external.ldap;

import com.sysavio.neptune.realm.persist.ExternalUser;
import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;
import com.sysavio.neptune.usermgmt.external.ldap.conf.AuthenticationConfiguration;
import com.sysavio.neptune.usermgmt.external.ldap.conf.LdapQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.Rdn;
import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

public class LdapUserAuthenticationService implements IUserAuthenticationService {

    /** The logger. */
    private static final Logger logger = Logger.getLogger(LdapUserAuthenticationService.class);

    /** The configuration manager. */
    private final LdapConfigurationManager configurationManager;

    /** The context manager. */
    private final LdapContextManager contextManager;

    /** The properties. */
    private final Map<String, String> properties;

    /** The "authenication" XML element name. */
    private static final String AUTH_ELEMENT = "authenication";

    /**
     * Instantiates a new LDAP user authentication service.
     *
     * @param configManager
     *            the configuration manager
     */
    public LdapUserAuthenticationService(LdapConfigurationManager configManager) {
        configurationManager = configManager;
        contextManager = new LdapContextManager(configurationManager);
        properties = new HashMap<>();
    }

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
        validateConfiguration();

        // The externalKey is the DN of the user.
        String userDN = externalKey;
        if (userDN == null) {
            // Determine the user DN from the user name.
            if (isSearchAndAuthenticate()) {
                userDN = searchForUserDN(userName);
            } else if (isAuthenticateOnly()) {
                userDN = buildUserDN(userName);
            }
        }

        authenticateCredentials(userDN, password);
    }

    /**
     * Gets the authentication configuration.
     *
     * @return the configuration
     */
    private AuthenticationConfiguration getConfiguration() {
        return configurationManager.getConfiguration().getAuthenication();
    }

    /**
     * Checks if is 'searchAndAuthenticate' authentication mode.
     *
     * @return true, if is search and authenticate
     */
    private boolean isSearchAndAuthenticate() {
        AuthenticationConfiguration configuration = getConfiguration();
        return (configuration != null && configuration.getSearchAndAuthenticate() != null);
    }

    /**
     * Checks if is 'authenticateOnly' authentication mode.
     *
     * @return true, if is authenticate only
     */
    private boolean isAuthenticateOnly() {
        AuthenticationConfiguration configuration = getConfiguration();
        return (configuration != null && configuration.getAuthenticateOnly() != null);
    }

    /**
     * Validates the configuration.
     */
    private void validateConfiguration() {
        if (isSearchAndAuthenticate() && isAuthenticateOnly()) {
            String msg = "authentication must specify only one of 'searchAndAuthenticate' and 'authenticateOnly'";
            throw configurationManager.createConfigurationException(AUTH_ELEMENT, msg);
        }

        if (!isSearchAndAuthenticate() && !isAuthenticateOnly()) {
            String msg = "authentication must specify one of 'searchAndAuthenticate' or 'authenticate";
            throw configurationManager.createConfigurationException(AUTH_ELEMENT, msg);
        }
    }

    /**
     * Performs the search to retrieve the user DN, with the specified user name
     * as the criteria to search the user.
     *
     * @param userName
     *            the user name
     * @return the DN of the found user.
     * @throws LoginException
     *             the login exception
     */
    private String searchForUserDN(String userName) throws LoginException {
        AuthenticationConfiguration authConfig = getConfiguration();
        LdapQuery query = authConfig.getSearchAndAuthenticate().getFindByUserNameQuery();

        String userDN = null;
        LdapContext context = null;
        try {
            context = contextManager.openContext();

            String baseDN = contextManager.getBaseDN(query);
            String filterExpression = query.getFilterExpression();
            String[] filterArguments = new String[]{userName};

            SearchControls searchControls = contextManager.buildSearchControls(query);

            // Only need 2 entries to determine if the query returns too many records.
            searchControls.setCountLimit(2);

            List<ExternalUser> users = contextManager.search(
                    context,
                    baseDN,
                    filterExpression,
                    filterArguments,
                    searchControls);
            if (users.size() > 1) {
                String name = "findByUserNameQuery";
                String msg = "query returns more than 1 record when only 1 record is expected.";
                throw configurationManager.createConfigurationException(name, msg);
            } else if (users.size() == 0) {
                throw new AccountNotFoundException("The user name is invalid.");
            } else {
                userDN = users.get(0).getKey();
            }
        } catch (NamingException exception) {
            logger.error(
                    "Failed to query LDAP to determine user DN based on the user name.",
                    exception);
            throw new LoginException("Authentication failure.");
        } finally {
            contextManager.closeContext(context);
        }

        return userDN;
    }

    /**
     * Builds the DN of user using the user name and configured prefix and
     * suffix.
     *
     * @param userName
     *            the user name
     * @return the DN of the user.
     */
    private String buildUserDN(String userName) {
        return getUserDNPrefix() + Rdn.escapeValue(userName) + getUserDNSuffix();
    }

    /**
     * Gets the user DN prefix.
     *
     * @return the user DN prefix.
     */
    private String getUserDNPrefix() {
        String prefix = getConfiguration().getAuthenticateOnly().getUserDNPrefix();
        if (prefix == null) {
            prefix = "";
        }
        return prefix;
    }

    /**
     * Gets the user DN suffix.
     *
     * @return the user DN suffix.
     */
    private String getUserDNSuffix() {
        String suffix = getConfiguration().getAuthenticateOnly().getUserDNSuffix();
        if (suffix == null) {
            suffix = "";
        }
        return suffix;
    }

    /**
     * Authenticates the specified credentials.
     *
     * @param userDN
     *            the user DN
     * @param password
     *            the password
     * @throws LoginException
     *             the login exception
     */
    private void authenticateCredentials(String userDN, String password) throws LoginException {
        LdapContext context = null;
        try {
            context = contextManager.openContext(userDN, password);
        } catch (NamingException exception) {
            logger.debug("User[" + userDN + "]: LDAP authentication failed.", exception);
            throw new FailedLoginException("Invalid username / password.");
        } finally {
            contextManager.closeContext(context);
        }
    }
}
