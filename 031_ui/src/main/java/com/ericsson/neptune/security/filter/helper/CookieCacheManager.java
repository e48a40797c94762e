package com.ericsson.neptune.security.filter.helper;

import com.sysavio.neptune.util.OAuthHandler;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Ends single sign-on sessions at the provider. The provider knows a session by the cookies that
 * were gathered when it was opened; {@link OAuthHandler} holds those cookies together with the
 * access token of the session it opened. One manager exists per component name.
 */
public final class CookieCacheManager {

    private static final Logger LOGGER = Logger.getLogger(CookieCacheManager.class);

    /** The managers by component name; null names the default one. */
    private static final Map<String, CookieCacheManager> MANAGERS = new HashMap<String, CookieCacheManager>();

    /** The component this manager works for. */
    private final String componentName;

    private CookieCacheManager(String componentName) {
        this.componentName = componentName;
    }

    /**
     * Returns the manager of a component.
     *
     * @param componentName the name of the component, or null for the default manager
     * @return the manager, created on first use
     */
    public static synchronized CookieCacheManager getInstance(String componentName) {
        CookieCacheManager manager = MANAGERS.get(componentName);
        if (manager == null) {
            manager = new CookieCacheManager(componentName);
            MANAGERS.put(componentName, manager);
        }
        return manager;
    }

    /**
     * Sends the provider the logout of the single sign-on session of an access token, with the
     * cookies cached for that session. Failures are logged, so the caller's own logout goes on.
     *
     * @param token the access token of the session to end
     * @param session the HTTP session that held the token
     */
    public void sendLogoutRequest(String token, HttpSession session) {
        // Only a session whose cookies are cached can be ended from here.
        if (token == null || !token.equals(OAuthHandler.getAccessToken())) {
            LOGGER.debug("No single sign-on cookies cached for the token of session " + session.getId()
                + " (component " + componentName + "), no logout request sent.");
            return;
        }
        try {
            OAuthHandler.logout();
        } catch (Exception e) {
            LOGGER.warn("Single sign-on logout failed for session " + session.getId() + " (component "
                + componentName + "): " + e.getMessage());
        }
    }
}
