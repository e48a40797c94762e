/*
 * Holds the role given at construction in a final field and returns it unchanged, shared by the
 * role added, updated and deleted events.
 */
package com.sysavio.neptune.ui.realm.client.event;

import com.sysavio.neptune.ui.realm.client.tab.role.UiRole;
import com.sysavio.neptune.widgettoolkit.client.event.NeptuneEvent;

/**
 * Base for all role events.
 */
public abstract class RoleEventBase implements NeptuneEvent {

    private final UiRole role;

    /**
     * There is no null check, so a null role is stored and returned as is.
     */
    public RoleEventBase(UiRole role) {
        this.role = role;
    }

    public UiRole getRole() {
        return role;
    }

}
