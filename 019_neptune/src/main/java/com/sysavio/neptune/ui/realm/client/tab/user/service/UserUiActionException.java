package com.sysavio.neptune.ui.realm.client.tab.user.service;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * User exception for triggering uncritical UI related error messages.
 * 
 * 
 */
public class UserUiActionException extends NeptuneException {

    /**
     * Unique serial version UID.
     */
    private static final long serialVersionUID = 8304443286229617845L;

    /**
     * Protected default constructor.
     */
    protected UserUiActionException() {
    }

    /**
     * Constructs a new UserUiActionException with the provided message.
     * 
     * @param message
     *            the message associated with the user action exception
     */
    public UserUiActionException(String message) {
        // The message goes to NeptuneException unchanged. GWT RPC deserialization needs the
        // protected no-argument constructor above, so keep it.
        super(message);
    }

}
