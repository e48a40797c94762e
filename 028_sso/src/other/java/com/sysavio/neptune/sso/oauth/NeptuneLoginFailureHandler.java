/*
 * Handles a failed form login in three steps. It counts the failure against the username and
 * client address, clears the SSO session attributes, and sends the browser back to the login page
 * with an error flag. The recorded count is what NeptuneUserLockOutService.isProviderLocked
 * compares against the configured maximum.
 */
package com.sysavio.neptune.sso.oauth;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;

public class NeptuneLoginFailureHandler extends SimpleUrlAuthenticationFailureHandler {
    protected final Log logger = LogFactory.getLog(getClass());
    private RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();

    private static final String loginFailureURL = "/login.jsp?authentication_error=true";

    @Override
    public void onAuthenticationFailure(
            HttpServletRequest request,
            HttpServletResponse response,
            AuthenticationException exception) throws IOException, ServletException {
        // The message appends the request object's toString, not the username.
        logger.debug("Authentication failed for the current user:" + request);
        // Update the failure count of the request user name
        NeptuneUserLockOutService instance = NeptuneUserLockOutService.getInstance();
        // Needs the request's j_username parameter, because that value and the remote address form
        // the counter key.
        instance.setProviderInvalidAttempts(request);
        instance.clearSessionAttributes(request);
        // Redirect user to login page
        redirectStrategy.sendRedirect(request, response, loginFailureURL);
    }
}
