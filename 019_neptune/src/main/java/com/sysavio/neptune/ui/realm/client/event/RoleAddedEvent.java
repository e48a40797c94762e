/*
 * Event that carries the role that was added; the base class stores it.
 */
package com.sysavio.neptune.ui.realm.client.event;

import com.sysavio.neptune.ui.realm.client.tab.role.UiRole;

/**
 * Role added event.
 */
public class RoleAddedEvent extends RoleEventBase {

    public RoleAddedEvent(UiRole role) {
        super(role);
    }

}
