/*
 * Event that carries the updated user, fixed at construction and returned by getUser; it stores
 * the user itself rather than using a shared base.
 */
package com.sysavio.neptune.ui.realm.client.event;

import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUser;
import com.sysavio.neptune.widgettoolkit.client.event.NeptuneEvent;

/**
 * User updated event.
 */
public class UserUpdatedEvent implements NeptuneEvent {

    private final UiUser user;

    public UserUpdatedEvent(UiUser user) {
        this.user = user;
    }

    public UiUser getUser() {
        return user;
    }

}
