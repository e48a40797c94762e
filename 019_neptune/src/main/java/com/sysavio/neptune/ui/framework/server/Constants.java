package com.sysavio.neptune.ui.framework.server;

/**
 * Keys added to request and session objects.
 */
public interface Constants {

    /**
     * For request and session contexts, denotes that a user is being authenticated through the 
     * use of a browser's basic authentication window.
     */
    public static final String WEB_AUTHENTICATION = "webAuthentication";
    
    /**
     * For request and session contexts, denotes user name known the request.
     */
    public static final String USERNAME = "username";
}
