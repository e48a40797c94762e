/*
 * Error type declared by the user service's deleteUsers, built with or without a message.
 */
package com.sysavio.neptune.ui.realm.client.tab.user;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Error attempting to delete user.
 */
public class UserDeletionException extends NeptuneException {

    private static final long serialVersionUID = 1L;

    public UserDeletionException() {
    }

    public UserDeletionException(String message) {
        super(message);
    }

}
