package com.sysavio.neptune.ui.framework.server;

/**
 * Keys under which values are stored as session attributes.
 */
public final class SessionAttributes {

    /**
     * Holds only constants, so instances are never created.
     */
    private SessionAttributes() {
    }

    /**
     * The {@code WebAuthentication} stored as the value of this session attribute.
     */
    public static final String WEB_AUTHENTICATION = "webAuthentication";

    /**
     * The {@code username} stored as the value of this session attribute.
     */
    public static final String USERNAME = "username";

}
