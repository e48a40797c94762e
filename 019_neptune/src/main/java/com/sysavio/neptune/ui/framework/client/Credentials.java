package com.sysavio.neptune.ui.framework.client;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * The credentials of the user logged in on the current session: the user name and the roles the
 * user holds.
 *
 */
public class Credentials implements IsSerializable {

    /**
     * The name of the user.
     */
    private String username;

    /**
     * The roles assigned to the user.
     */
    private List<String> roles;

    /**
     * Constructs an empty {@code Credentials}; needed for GWT serialization.
     */
    public Credentials() {
    }

    /**
     * Constructs {@code Credentials} for a user.
     * @param username The name of the user.
     * @param roles The roles assigned to the user.
     */
    public Credentials(String username, List<String> roles) {
        this.username = username;
        this.roles = roles;
    }

    /**
     * Returns the name of the user.
     * @return the user name.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Returns the roles assigned to the user.
     * @return the list of roles.
     */
    public List<String> getRoles() {
        return roles;
    }
}
