package com.sysavio.neptune.ui.realm.client.tab.user.view;

import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUser;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserKey;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Implementation of a table {@link Record} type based on a user key and user containing the row information.
 * 
 * 
 */
final class UserRecord implements Record<UiUserKey> {

    /**
     * The key is not stored separately. getKey reads it from this user on every call, so the
     * record's key follows the user and a null user fails there.
     */
    private final UiUser user;

    /**
     * Construct a table record wrapping the provided user, keyed by the user's key.
     * 
     * @param user
     *            containing the full user information used to render the user details
     */
    public UserRecord(UiUser user) {
        this.user = user;
    }

    @Override
    public UiUserKey getKey() {
        return user.getKey();
    }

    /**
     * Return the full user.
     * 
     * @return the full user
     */
    public UiUser getUser() {
        return user;
    }

}
