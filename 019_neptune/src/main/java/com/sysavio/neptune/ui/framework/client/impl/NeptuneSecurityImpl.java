package com.sysavio.neptune.ui.framework.client.impl;

import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

import java.util.ArrayList;
import java.util.List;

/**
 * The security description of the logged in user: the user name and the roles (permissions) the
 * server granted at login.
 */
public class NeptuneSecurityImpl implements NeptuneSecurity {
    private final String username;
    private final List<String> roles;

    /**
     * @param username the name of the logged in user
     * @param roles the roles granted to the user; null means none
     */
    public NeptuneSecurityImpl(String username, List<String> roles) {
        this.username = username;
        this.roles = (roles == null) ? new ArrayList<String>() : roles;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public boolean isUserInRole(String role) {
        return roles.contains(role);
    }
}
