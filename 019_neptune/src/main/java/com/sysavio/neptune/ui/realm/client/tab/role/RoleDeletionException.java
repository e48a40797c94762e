package com.sysavio.neptune.ui.realm.client.tab.role;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Exception thrown when an attempt to delete a role fails; this exception only wraps a message.
 */
public class RoleDeletionException extends NeptuneException {

    private static final long serialVersionUID = 1L;

    /**
     * GWT RPC needs a no-argument constructor to rebuild this exception when deleteRoles throws
     * it.
     */
    public RoleDeletionException() {
    }

    public RoleDeletionException(String message) {
        super(message);
    }
}
