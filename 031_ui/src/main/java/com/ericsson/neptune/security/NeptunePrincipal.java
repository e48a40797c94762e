package com.ericsson.neptune.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * The principal of a user authenticated through the single sign-on provider: the user's name and
 * the OAuth2 access token the provider issued. Kept in the session under
 * "neptune_sso_oauth2_principal".
 */
public class NeptunePrincipal implements Principal, Serializable {

    private static final long serialVersionUID = 1L;

    /** The name of the user. */
    private final String name;

    /** The access token issued by the single sign-on provider. */
    private final String token;

    /**
     * @param name the name of the user
     * @param token the access token issued by the single sign-on provider
     */
    public NeptunePrincipal(String name, String token) {
        this.name = name;
        this.token = token;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * @return the access token issued by the single sign-on provider
     */
    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return name;
    }
}
