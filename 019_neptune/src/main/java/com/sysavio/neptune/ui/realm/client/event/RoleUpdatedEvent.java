/*
 * Event that carries the updated role, stored and returned by the base class.
 */
package com.sysavio.neptune.ui.realm.client.event;

import com.sysavio.neptune.ui.realm.client.tab.role.UiRole;

/**
 * Role updated event.
 */
public class RoleUpdatedEvent extends RoleEventBase {

    public RoleUpdatedEvent(UiRole role) {
        super(role);
    }

}
