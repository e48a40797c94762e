/*
 * Wraps a UiUser as a table record; the key is read from the wrapped user on each getKey call
 * rather than stored.
 */
package com.sysavio.neptune.ui.realm.client.tab.user;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Record in user table.
 */
public class UserRecord implements Record<UiUserKey> {

    private final UiUser user;
    
    public UserRecord(UiUser user) {
        this.user = user;
    }
    
    public UiUser getUser() {
        return user;
    }

    @Override
    public UiUserKey getKey() {
        return user.getKey();
    }

}
