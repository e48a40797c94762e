/*
 * When an HTTP session ends, sends a single sign-on logout request for any OAuth2 principal stored
 * in it. It then runs the login service's timeout logout on the same session and clears the
 * principal, authentication and user name attributes.
 */
package com.sysavio.neptune.ui.framework.server;

import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.filter.helper.CookieCacheManager;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class WebAuthenticationSessionListener implements HttpSessionListener {
    private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";


    public void sessionCreated(HttpSessionEvent httpSessionEvent) {
    }

    public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
        HttpSession session = httpSessionEvent.getSession();
        NeptunePrincipal principal = (NeptunePrincipal) session.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
        // Sessions without an OAuth2 principal skip the logout request and go straight to the
        // local logout.
        if (principal != null) {
            CookieCacheManager.getInstance().sendLogoutRequest(principal.getToken(), session);
        }
        // Wrapping the ending session lets logout(true) log the timeout and end the container
        // authentication while the attributes are still present.
        LoginUiServiceImpl impl = new LoginUiServiceImpl(httpSessionEvent.getSession());
        impl.logout(true);
        httpSessionEvent.getSession().removeAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
        httpSessionEvent.getSession().removeAttribute("webAuthentication");
        httpSessionEvent.getSession().removeAttribute("username");
    }


}
