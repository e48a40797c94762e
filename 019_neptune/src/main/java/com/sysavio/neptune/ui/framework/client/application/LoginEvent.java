package com.sysavio.neptune.ui.framework.client.application;

/**
 * The event raised when the user asks to log in from the {@link LoginForm}: it carries the user
 * name and password that were entered.
 *
 */
public class LoginEvent {

    /**
     * The form the event comes from.
     */
    private final LoginForm source;

    /**
     * The user name entered.
     */
    private final String userName;

    /**
     * The password entered.
     */
    private final String password;

    /**
     * Constructs a {@code LoginEvent}.
     * @param source The form the event comes from.
     * @param userName The user name entered.
     * @param password The password entered.
     */
    public LoginEvent(LoginForm source, String userName, String password) {
        this.source = source;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Returns the form the event comes from.
     * @return the login form.
     */
    public LoginForm getSource() {
        return source;
    }

    /**
     * Returns the user name entered.
     * @return the user name.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Returns the password entered.
     * @return the password.
     */
    public String getPassword() {
        return password;
    }
}
