package com.sysavio.neptune.usermgmt.external.ldap;

import com.sysavio.neptune.realm.persist.ExternalUser;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.usermgmt.external.ldap.conf.ConnectionConfiguration;
import com.sysavio.neptune.usermgmt.external.ldap.conf.LdapQuery;
import com.sysavio.neptune.usermgmt.external.ldap.conf.UserAttributeMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;

/**
 * Opens contexts on the configured directory server and reads users from it. A user's external
 * key is the DN of its entry; its fields come from the attributes the configuration maps.
 */
public class LdapContextManager {

    /** The logger. */
    private static final Logger logger = Logger.getLogger(LdapContextManager.class);

    /** The JNDI factory of LDAP contexts. */
    private static final String CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

    /** The configuration manager. */
    private final LdapConfigurationManager configurationManager;

    /**
     * Instantiates a new LDAP context manager.
     *
     * @param configManager
     *            the configuration manager
     */
    public LdapContextManager(LdapConfigurationManager configManager) {
        configurationManager = configManager;
    }

    /**
     * Opens a context bound with the configured DN and password, or anonymously when no DN is
     * configured.
     *
     * @return the context
     * @throws NamingException
     *             if the server cannot be reached or refuses the bind
     */
    public LdapContext openContext() throws NamingException {
        ConnectionConfiguration connection = getConnectionConfiguration();
        String bindDN = connection.getBindDN();
        if (bindDN == null || bindDN.trim().isEmpty()) {
            return createContext(null, null);
        }
        return createContext(bindDN, connection.getBindPassword());
    }

    /**
     * Opens a context bound with the given DN and password, which checks the password.
     *
     * @param userDN
     *            the DN to bind with
     * @param password
     *            the password
     * @return the context
     * @throws NamingException
     *             if the DN or password is empty, or the server refuses the bind
     */
    public LdapContext openContext(String userDN, String password) throws NamingException {
        // An empty password would make an unauthenticated bind, which servers accept without
        // checking anything.
        if (userDN == null || userDN.trim().isEmpty() || password == null || password.isEmpty()) {
            throw new AuthenticationException("A DN and a password are required.");
        }
        return createContext(userDN, password);
    }

    /**
     * Closes the context; null is ignored.
     *
     * @param context
     *            the context
     */
    public void closeContext(LdapContext context) {
        if (context != null) {
            try {
                context.close();
            } catch (NamingException exception) {
                logger.debug("Failed to close LDAP context.", exception);
            }
        }
    }

    /**
     * Reads the user of the given entry.
     *
     * @param context
     *            the context
     * @param key
     *            the DN of the entry
     * @return the user, or null if there is no such entry
     * @throws NamingException
     *             if the directory cannot be read
     */
    public ExternalUser get(LdapContext context, String key) throws NamingException {
        try {
            Attributes attributes = context.getAttributes(key, getAttributeNames());
            return createUser(key, attributes);
        } catch (NameNotFoundException exception) {
            return null;
        }
    }

    /**
     * Gets the base DN of the query: its own, or the connection's.
     *
     * @param query
     *            the query
     * @return the base DN
     */
    public String getBaseDN(LdapQuery query) {
        String baseDN = query.getBaseDN();
        if (baseDN == null || baseDN.trim().isEmpty()) {
            baseDN = getConnectionConfiguration().getBaseDN();
        }
        return baseDN;
    }

    /**
     * Builds the search controls of the query: its scope, returning the mapped attributes.
     *
     * @param query
     *            the query
     * @return the search controls
     */
    public SearchControls buildSearchControls(LdapQuery query) {
        SearchControls searchControls = new SearchControls();
        searchControls.setSearchScope(query.getSearchScope().getScope());
        searchControls.setReturningAttributes(getAttributeNames());
        return searchControls;
    }

    /**
     * Searches users. When the search controls limit the count, the users found up to the limit
     * are returned.
     *
     * @param context
     *            the context
     * @param baseDN
     *            the base DN
     * @param filterExpression
     *            the filter expression
     * @param filterArguments
     *            the values of the filter's {n} placeholders, or null
     * @param searchControls
     *            the search controls
     * @return the users found
     * @throws NamingException
     *             if the search fails
     */
    public List<ExternalUser> search(
            LdapContext context,
            String baseDN,
            String filterExpression,
            String[] filterArguments,
            SearchControls searchControls) throws NamingException {
        List<ExternalUser> users = new ArrayList<ExternalUser>();
        NamingEnumeration<javax.naming.directory.SearchResult> results = null;
        try {
            if (filterArguments == null) {
                results = context.search(baseDN, filterExpression, searchControls);
            } else {
                results = context.search(baseDN, filterExpression, filterArguments, searchControls);
            }
            while (results.hasMore()) {
                javax.naming.directory.SearchResult result = results.next();
                users.add(createUser(result.getNameInNamespace(), result.getAttributes()));
            }
        } catch (SizeLimitExceededException exception) {
            logger.debug("LDAP search stopped at the count limit of " + searchControls.getCountLimit());
        } finally {
            if (results != null) {
                results.close();
            }
        }
        return users;
    }

    /**
     * Searches users and returns the page the search metadata asks for, sorted by its sort field
     * (a user field) when one is given.
     *
     * @param context
     *            the context
     * @param baseDN
     *            the base DN
     * @param filterExpression
     *            the filter expression
     * @param filterArguments
     *            the values of the filter's {n} placeholders, or null
     * @param searchControls
     *            the search controls
     * @param searchMetadata
     *            the search metadata
     * @return the page of users with the total number found
     * @throws NamingException
     *             if the search fails
     */
    public SearchResult<ExternalUser> search(
            LdapContext context,
            String baseDN,
            String filterExpression,
            String[] filterArguments,
            SearchControls searchControls,
            SearchMetadata searchMetadata) throws NamingException {
        List<ExternalUser> users = search(context, baseDN, filterExpression, filterArguments, searchControls);

        String sortField = searchMetadata.getSortField();
        if (sortField != null) {
            Comparator<ExternalUser> comparator = new FieldComparator(sortField);
            if (SearchMetadata.SortOrder.Descending.equals(searchMetadata.getSortOrder())) {
                comparator = Collections.reverseOrder(comparator);
            }
            Collections.sort(users, comparator);
        }

        int count = users.size();
        int start = searchMetadata.getStartRecord() == null ? 0 : Math.max(0, searchMetadata.getStartRecord());
        int end = count;
        if (searchMetadata.getMaximumRecordCount() != null) {
            end = (int) Math.min((long) start + Math.max(0, searchMetadata.getMaximumRecordCount()), count);
        }
        List<ExternalUser> page = (start < end) ? new ArrayList<ExternalUser>(users.subList(start, end))
                : new ArrayList<ExternalUser>();
        return new SearchResult<ExternalUser>(page, count);
    }

    /**
     * Opens a context bound with the DN and password, or anonymously when the DN is null.
     */
    private LdapContext createContext(String bindDN, String password) throws NamingException {
        Hashtable<String, Object> environment = new Hashtable<String, Object>();
        environment.put(Context.INITIAL_CONTEXT_FACTORY, CONTEXT_FACTORY);
        environment.put(Context.PROVIDER_URL, getConnectionConfiguration().getUrl());
        if (bindDN == null) {
            environment.put(Context.SECURITY_AUTHENTICATION, "none");
        } else {
            environment.put(Context.SECURITY_AUTHENTICATION, "simple");
            environment.put(Context.SECURITY_PRINCIPAL, bindDN);
            environment.put(Context.SECURITY_CREDENTIALS, password == null ? "" : password);
        }
        return new InitialLdapContext(environment, null);
    }

    /**
     * Builds the user of an entry from its mapped attributes.
     */
    private ExternalUser createUser(String key, Attributes attributes) throws NamingException {
        UserAttributeMapping mapping = getAttributeMapping();
        ExternalUser user = new ExternalUser();
        user.setKey(key);
        user.setUserName(getValue(attributes, mapping.getUserName()));
        user.setFirstName(getValue(attributes, mapping.getFirstName()));
        user.setLastName(getValue(attributes, mapping.getLastName()));
        user.setEmail(getValue(attributes, mapping.getEmail()));
        user.setPhone(getValue(attributes, mapping.getPhone()));
        user.setExtension(getValue(attributes, mapping.getExtension()));
        user.setEmployeeId(getValue(attributes, mapping.getEmployeeId()));
        user.setDepartment(getValue(attributes, mapping.getDepartment()));
        user.setLocation(getValue(attributes, mapping.getLocation()));
        return user;
    }

    /**
     * Gets the first value of the attribute as text, or null.
     */
    private String getValue(Attributes attributes, String attributeName) throws NamingException {
        if (attributeName == null || attributes == null) {
            return null;
        }
        Attribute attribute = attributes.get(attributeName);
        Object value = (attribute != null) ? attribute.get() : null;
        return (value != null) ? value.toString() : null;
    }

    /**
     * Gets the names of the mapped attributes.
     */
    private String[] getAttributeNames() {
        UserAttributeMapping mapping = getAttributeMapping();
        Set<String> names = new LinkedHashSet<String>();
        for (String name : new String[] {mapping.getUserName(), mapping.getFirstName(), mapping.getLastName(),
                mapping.getEmail(), mapping.getPhone(), mapping.getExtension(), mapping.getEmployeeId(),
                mapping.getDepartment(), mapping.getLocation()}) {
            if (name != null && !name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    private ConnectionConfiguration getConnectionConfiguration() {
        return configurationManager.getConfiguration().getConnection();
    }

    private UserAttributeMapping getAttributeMapping() {
        return configurationManager.getConfiguration().getUserAttributes();
    }

    /**
     * Orders users by the text of one field, ignoring case; users without a value come last.
     */
    private static final class FieldComparator implements Comparator<ExternalUser> {

        private final String fieldName;

        FieldComparator(String fieldName) {
            this.fieldName = fieldName;
        }

        @Override
        public int compare(ExternalUser user1, ExternalUser user2) {
            String value1 = getField(user1);
            String value2 = getField(user2);
            if (value1 == null) {
                return (value2 == null) ? 0 : 1;
            } else if (value2 == null) {
                return -1;
            }
            return value1.compareToIgnoreCase(value2);
        }

        private String getField(ExternalUser user) {
            try {
                Object value = PropertyUtils.getProperty(user, fieldName);
                return (value != null) ? value.toString() : null;
            } catch (Exception exception) {
                throw new IllegalArgumentException("Cannot sort external users by '" + fieldName + "'.", exception);
            }
        }
    }
}
