/*
 * Logs users in and out through JBoss web authentication and records the result in an HTTP
 * session. login checks the product license and refuses a session that is already authenticated,
 * logging out its current user first. On success it stores the WebAuthentication object and user
 * name as session attributes. isAuthenticated, logout and getCredentials read those attributes
 * back, so a session must be set through the constructor or setHttpSession before any of them
 * runs. Roles and the current user name come from an authorization service that is looked up
 * lazily and cached.
 */
package com.sysavio.neptune.ui.framework.server;

import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.ui.framework.client.Credentials;
import com.sysavio.neptune.ui.framework.client.LoginUiService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.security.AuthenticationException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.jboss.web.tomcat.security.login.WebAuthentication;

/**
 * Implements server side for keeping authentications of the user via the
 * AuthorizationService.
 *
 * @see IAuthorizationService
 * @see NeptuneRemoteService
 */
public class LoginUiServiceImpl implements LoginUiService, NeptuneRemoteService {

    private static final Logger logger = Logger.getLogger(LoginUiServiceImpl.class);

    /**
     * Lookup name passed to InjectionUtil.injectInstance by getAuthorizationService.
     */
    private static final String AUTH_SERVICE_NAME = "cms/AuthorizationService/local";
    private static final String LOGIN_TYPE = "[login] ";
    private static final String LOGOUT_TYPE = "[logout] ";
    private IAuthorizationService authorizationService;
    private HttpSession httpSession;

    /**
     * Builds an instance bound to one session; the session listener uses this form to run
     * logout(true) on a session that is ending.
     */
    public LoginUiServiceImpl(final HttpSession httpSession) {
        this();
        setHttpSession(httpSession);
    }

    /*
      * A no arguments constructor.
      */
    public  LoginUiServiceImpl() {
        
    }

    public String getRelativePath() {
        return "service/loginService";
    }

    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    /**
     * This method is called to authenticate user.
     *
     * @param userName user to authenticate
     * @param password password to use to authenticate
     * @return authorized roles of the user.
     * @throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException
     * if there is a problem during authentication.
     */
    public List<String> login(final String userName, final String password) throws NeptuneException {
        // Check license before login. Throw an exception which will result in error on client side.
        IConfigurationService configurationService = (IConfigurationService) InjectionUtil.injectInstance(
                "cms/ConfigurationService/local", IConfigurationService.class);
        // An invalid license fails with the same AuthenticationException as bad credentials, so
        // the client cannot tell the two apart.
        if (!configurationService.getProductInfo().isLicenseValid()) {
            throw new AuthenticationException();
        }
        // A login attempt on an already authenticated session is refused, and the existing user is
        // logged out as a side effect, which leaves the session clear for a new attempt.
        if (isAuthenticated()) {
            // Captured before logoutUser runs, so the log line names the user who was replaced.
            final String loggedInUserName = getUserName();
            logoutUser(false);
            logMessage(LOGOUT_TYPE, loggedInUserName + " forced logout because of login attempt by " + userName
                    + " on authenticated session on " + new Date());
            throw new AuthenticationException();
        }

        final WebAuthentication webAuthentication = new WebAuthentication(); // JBoss web authentication
        if (!webAuthentication.login(userName, password)) {
            // Authentication failed.
            logMessage(LOGIN_TYPE, userName + " login failed on " + new Date());
            throw new AuthenticationException();
        }

        logMessage(LOGIN_TYPE, userName + " successful login on " + new Date());
        // Allow for reauthorization from session
        getSession().setAttribute("webAuthentication", webAuthentication);
        getSession().setAttribute("username", userName);

        return getRoles();
    }

    /**
     * Called to logout a user.
     *
     * @throws NeptuneException if there is a problem during logout.
     */
    public void logout() throws NeptuneException {
        logout(false);
    }

    /**
     * A true timeout marks a session that is being destroyed. The message then says "timed out",
     * nothing is logged for a session that was never authenticated, and the session id is logged
     * at debug level.
     */
    public void logout(boolean timeout) {
        if (isAuthenticated()) {
            // Taken from the session attribute set at login, and read before logoutUser removes
            // it.
            final String userName = getUserNameFromSession();
            logoutUser(timeout);
            String message = null;
            if (!timeout) {
                message = userName + " successful logout on " + new Date();
            } else {
                message = userName + " session timed out on " + new Date();
            }
            logMessage(LOGOUT_TYPE, message);
        } else if (!timeout) {
            logMessage(LOGOUT_TYPE, "User has already been logged out.");
        }
        // Runs whether or not a user was logged in, so every destroyed session is recorded.
        if (timeout) {
            logger.debug("Session[" + getSession().getId() + "] destroyed.");
        }
    }

    /**
     * Returns the current session's credentials.
     *
     * @throws NeptuneException if there is a problem when trying to authorize the current session.
     */
    public Credentials getCredentials() throws NeptuneException {
        // Fails unless the session holds a WebAuthentication stored by login.
        if (!isAuthenticated()) {
            throw new AuthenticationException();
        }
        return new Credentials(getUserName(), getRoles());
    }

    protected HttpSession getSession() {
        return httpSession;
    }

    public void setHttpSession(final HttpSession httpSession) {
        this.httpSession = httpSession;
    }

    private boolean isAuthenticated() {
        return getAuthentication() != null;
    }

    private void logoutUser(final boolean timeout) {
        final WebAuthentication webAuthentication = getAuthentication();
        // The attributes are removed before the container logout, so the session already reads as
        // unauthenticated if webAuthentication.logout() throws.
        getSession().removeAttribute("webAuthentication");
        getSession().removeAttribute("username");
        // Logout user.
        if (webAuthentication != null) {
            webAuthentication.logout();
        }
    }

    private String getUserName() {
        return getAuthorizationService().getUserName();
    }

    private String getUserNameFromSession() {
        return (String) getSession().getAttribute("username");
    }

    private List<String> getRoles() throws NeptuneException {
        // Copied into a new ArrayList, so the caller gets its own list rather than the service's
        // collection.
        return new ArrayList<String>(getAuthorizationService().getAuthorizedRoles());
    }

    private WebAuthentication getAuthentication() {
        return (WebAuthentication) getSession().getAttribute("webAuthentication");
    }

    private void logMessage(final String type, final String message) {
        logger.info("[User login/logout] " + type + message);
    }

    private IAuthorizationService getAuthorizationService() {
        // Looked up on first use and kept for the life of this instance.
        if (authorizationService == null) {
            authorizationService = (IAuthorizationService) InjectionUtil.injectInstance(
                    AUTH_SERVICE_NAME, IAuthorizationService.class);
        }
        return authorizationService;
    }
}
