package com.sysavio.neptune.ui.framework.client.application;

/**
 * The interface that handles the login event.
 *
 */
public interface LoginHandler {

    /**
     * This method is invoked when the user clicked 'Login' button on the login form.
     * @param event The login event.
     */
    void onLogin(final LoginEvent event);
}
