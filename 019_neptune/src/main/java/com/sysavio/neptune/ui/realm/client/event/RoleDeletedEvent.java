/*
 * Event that carries the role that was deleted, held and exposed by the base class.
 */
package com.sysavio.neptune.ui.realm.client.event;

import com.sysavio.neptune.ui.realm.client.tab.role.UiRole;

/**
 * Role deleted event
 */
public class RoleDeletedEvent extends RoleEventBase {
    
    public RoleDeletedEvent(UiRole role) {
        super(role);
    }

}
