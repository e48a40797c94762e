package com.sysavio.neptune.usermgmt.external;

import com.sysavio.neptune.realm.persist.ExternalUser;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;

/**
 * Reads users from the external user directory.
 */
public interface IExternalUserProvider {

    /**
     * @param externalKey
     *            the key of the user in the directory
     * @return the user, or null if the directory has no such user
     */
    ExternalUser getUser(String externalKey);

    /**
     * @param searchMetadata
     *            the page and order wanted
     * @return the page of all directory users
     */
    SearchResult<ExternalUser> getUsers(SearchMetadata searchMetadata);

    /**
     * @param filterCriteria
     *            the text the users must match
     * @param searchMetadata
     *            the page and order wanted
     * @return the page of matching directory users
     */
    SearchResult<ExternalUser> getUsers(String filterCriteria, SearchMetadata searchMetadata);

    /**
     * @return the interval in seconds after which a stored user is synchronized again; 0 for never
     */
    long getSynchronizationInterval();

    /**
     * @param fieldName
     *            a user field name, e.g. {@link ExternalUser#USERNAME_FIELD_NAME}
     * @return true if listings can be sorted by the field
     */
    boolean canSortField(String fieldName);
}
