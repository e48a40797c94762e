package com.sysavio.neptune.ui.realm.client.tab.user;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * User not found exception.
 */
public class UserNotFoundException extends NeptuneException {

    private static final long serialVersionUID = 1L;

    /**
     * The message is always this fixed text and never includes the user name.
     */
    public UserNotFoundException() {
        super("User Not Found"); //TODO localize me
    }

}
