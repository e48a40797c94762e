/*
 * Reads users from an LDAP directory for the external-user interface, using the queries and
 * settings held by the configuration manager. Each public lookup opens a fresh context through the
 * context manager built in the constructor, runs one directory operation, and closes the context
 * in a finally block, so no open context is kept between calls. Both user-listing methods pick a
 * configured query, find-all or find-by-criteria, and pass it to the private getUsers, which turns
 * the optional criteria into the filter arguments. The provider section of the configuration is
 * fetched from the configuration manager on each call.
 */
package com.sysavio.neptune.usermgmt.external.ldap;

import com.sysavio.neptune.realm.persist.ExternalUser;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.usermgmt.external.IExternalUserProvider;
import com.sysavio.neptune.usermgmt.external.ldap.conf.LdapQuery;
import com.sysavio.neptune.usermgmt.external.ldap.conf.ProviderConfiguration;

import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapContext;

/**
 * Provides methods to access external users from the LDAP directory.
 */
public class LdapExternalUserProvider implements IExternalUserProvider {

    /** The configuration manager. */
    private final LdapConfigurationManager configurationManager;

    /** The context manager. */
    private final LdapContextManager contextManager;

    /**
     * Instantiates a new LDAP external user provider.
     *
     * @param configManager
     *            the configuration manager
     */
    public LdapExternalUserProvider(LdapConfigurationManager configManager) {
        configurationManager = configManager;
        // The context manager gets the same configuration manager, so connections and queries are
        // driven by one configuration.
        contextManager = new LdapContextManager(configurationManager);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.sysavio.neptune.usermgmt.external.IExternalUserProvider#getUser
     * (java.lang.String)
     */
    public ExternalUser getUser(String externalKey) {
        // A blank key is rejected before any connection is opened; a whitespace-only key such as "
        // " also counts as blank.
        if (externalKey == null || externalKey.trim().isEmpty()) {
            throw new IllegalArgumentException("externalKey cannot be blank.");
        }

        ExternalUser user = null;
        LdapContext context = null;
        try {
            // The context is opened inside the try so the finally block closes whatever was
            // opened; if openContext throws, closeContext is called with null.
            context = contextManager.openContext();
            user = contextManager.get(context, externalKey);
        } catch (NamingException exception) {
            // The checked NamingException is wrapped in an unchecked one that keeps the
            // directory's message and the original cause.
            throw new RuntimeException("Error getting external user from LDAP directory: "
                    + exception.getLocalizedMessage(), exception);
        } finally {
            contextManager.closeContext(context);
        }

        return user;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.sysavio.neptune.usermgmt.external.IExternalUserProvider#getUsers
     * (com.sysavio.neptune.realm.persist.SearchMetadata)
     */
    public SearchResult<ExternalUser> getUsers(SearchMetadata searchMetadata) {
        if (searchMetadata == null) {
            throw new IllegalArgumentException("searchMetadata cannot be null.");
        }

        // The find-all path passes null criteria, so the query's filter expression is used with no
        // filter arguments.
        LdapQuery query = getProviderConfiguration().getSearchQueries().getFindAllQuery();

        return getUsers(query, searchMetadata, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sysavio.neptune.usermgmt.external.IExternalUserProvider#
     * getUsers(java.lang.String,
     * com.sysavio.neptune.realm.persist.SearchMetadata)
     */
    public SearchResult<ExternalUser> getUsers(String filterCriteria, SearchMetadata searchMetadata) {
        // Criteria are checked before metadata, so a call where both are invalid reports the
        // criteria.
        if (filterCriteria == null || filterCriteria.trim().isEmpty()) {
            throw new IllegalArgumentException("filterCriteria cannot be blank.");
        }

        if (searchMetadata == null) {
            throw new IllegalArgumentException("searchMetadata cannot be null.");
        }

        // The criteria string becomes the single filter argument of the find-by-criteria query,
        // for example "smith" gives the arguments array {"smith"}.
        LdapQuery query = getProviderConfiguration().getSearchQueries().getFindByCriteriaQuery();

        return getUsers(query, searchMetadata, filterCriteria);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sysavio.neptune.usermgmt.external.IExternalUserProvider#
     * getSynchronizationInterval()
     */
    public long getSynchronizationInterval() {
        long interval = getProviderConfiguration().getSynchronizationInterval();
        // A negative configured interval is clamped to 0; for example -5 returns 0, while 300 is
        // returned unchanged.
        if (interval < 0) {
            interval = 0;
        }

        return interval;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.sysavio.neptune.usermgmt.external.IExternalUserProvider#canSortField
     * (java.lang.String)
     */
    public boolean canSortField(String fieldName) {
        // The answer comes from calling contains on whatever the provider configuration returns
        // for its sort field name.
        return getProviderConfiguration().getSortFieldName().contains(fieldName);
    }

    /**
     * Gets the provider configuration.
     *
     * @return the provider configuration
     */
    private ProviderConfiguration getProviderConfiguration() {
        // The configuration is navigated down to its provider section; both user-listing paths,
        // getSynchronizationInterval and canSortField all go through here.
        return configurationManager.getConfiguration().getProvider();
    }

    /**
     * Gets the users from the LDAP directory.
     *
     * @param query
     *            the LDAP query
     * @param searchMetadata
     *            the search metadata
     * @param criteria
     *            the filter criteria, or null for no filter argument
     * @return the users search result
     */
    private SearchResult<ExternalUser> getUsers(
            LdapQuery query,
            SearchMetadata searchMetadata,
            String criteria) {
        LdapContext context = null;
        SearchResult<ExternalUser> searchResult = null;
        try {
            context = contextManager.openContext();

            String baseDN = contextManager.getBaseDN(query);
            String filterExpression = query.getFilterExpression();
            // Null criteria give a null arguments array rather than an empty one; otherwise the
            // array holds exactly one element.
            String[] filterArguments = (criteria == null) ? null : new String[] {criteria};
            // The search controls are built from the same query as the base DN and filter, so all
            // three settings come from one configured query.
            SearchControls searchControls = contextManager.buildSearchControls(query);

            // searchMetadata is handed through unchanged, and the context manager builds the
            // SearchResult that is returned.
            searchResult = contextManager.search(
                    context,
                    baseDN,
                    filterExpression,
                    filterArguments,
                    searchControls,
                    searchMetadata);
        } catch (Exception exception) {
            // Every Exception is caught here, runtime ones included, and rethrown as a
            // RuntimeException with the original as cause.
            throw new RuntimeException("Failed to get users from LDAP directory, error: "
                    + exception.getLocalizedMessage(), exception);
        } finally {
            // Runs on success and on failure, so the context opened for this search is released
            // either way.
            contextManager.closeContext(context);
        }

        return searchResult;
    }
}
