/*
 * Runs during login after the credentials are accepted and before the success handler, and decides
 * whether the login may go on. The steps run in a fixed order. It clears any old lock flag, then
 * checks the lock-out, which may redirect and stop. Next it checks password expiry, which throws.
 * Last it requires a saved request in the session. With one, the parent moves the session to a new
 * id and onSessionChange logs the login and clears the user's lock-out cache entry. Without one,
 * the login is marked unauthenticated and redirected. NeptuneLoginSuccessHandler reads both the
 * userLocked flag and the unauthenticated mark.
 */
package com.sysavio.neptune.sso.oauth;

import com.sysavio.neptune.sso.auth.db.AuthenticationDao;
import com.sysavio.neptune.sso.service.SettingsService;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.security.web.authentication.session.SessionFixationProtectionStrategy;

/**
 * If the user login authenticated successfully by Authentication.
 * There will be this strategy invoked before committing a session.
 * It locks the user out when the provider is locked, and throws a
 * CredentialsExpiredException when the user's password is expired.
 * The session is only migrated when a saved request is present;
 * otherwise the user is redirected back to the login page.
 */
public class NeptuneSessionAuthenticationStrategy extends SessionFixationProtectionStrategy {

    /**
     * Same value as NeptuneLoginFailureHandler.LOGIN_FAILURE_URL.
     */
    public static final String LOGIN_FAILURE_URI = "/login?authentication_error=true";
    public static final String SPRING_SECURITY_SAVED_REQUEST = "SPRING_SECURITY_SAVED_REQUEST";
    /**
     * Session attribute that NeptuneLoginSuccessHandler reads as "userLocked" to skip its own
     * redirect.
     */
    public static final String USER_LOCKED_FLAG = "userLocked";
    public static final String USER_PASSWORD_EXPIRED = "userPasswordExpired";
    public static final String USER_AUTHENTICATED_ERROR = "Exception from authenticated user :";

    private RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();

    @Autowired
    private NeptuneUserLockOutService neptuneUserLockOutService;

    @Autowired
    private AuthenticationDao authenticationDao;

    @Autowired
    private SettingsService settingsService;

    @Override
    public void onAuthentication(Authentication authentication, HttpServletRequest request, HttpServletResponse response) {
        String username = authentication.getName();
        // A flag left by an earlier lock-out in this session must not stop this login.
        request.getSession().removeAttribute(USER_LOCKED_FLAG);
        // The lock-out service decides from the request whether this login's provider is locked.
        if (neptuneUserLockOutService.isProviderLocked(request)) {
            try {
                logger.debug("Current Provider is locked in the System :" + request);
                // remove the SPRING_SECURITY_SAVED_REQUEST to avoid auto redirection
                request.getSession().removeAttribute(SPRING_SECURITY_SAVED_REQUEST);
                // Tells the success handler to stop without redirecting.
                request.getSession().setAttribute(USER_LOCKED_FLAG, true);
                logger.info(username + " locked out on " + new Date());
                // 1. lock user if possible
                // 2. remove user's failed attempt from cache
                neptuneUserLockOutService.lockUser(request);
                // After the user is locked, their failed-attempt entry is dropped from the
                // lock-out cache.
                neptuneUserLockOutService.removeUserFromCache(username);
                // clear authentication
                authentication.setAuthenticated(false);
                // The return skips the expiry and saved-request checks. If the redirect throws
                // IOException, the error is logged and control falls through to those checks.
                this.redirectStrategy.sendRedirect(request, response, LOGIN_FAILURE_URI);
                return;
            } catch (IOException e) {
                logger.error(USER_AUTHENTICATED_ERROR, e);
            }
        }
        //Check if the password expired..
        boolean userPasswordExpired = isUserPasswordExpired(username);
        logger.debug("Is user " + username + " password expired? " + userPasswordExpired);
        if (userPasswordExpired) {
            // Throwing here aborts the login before any session change. NeptuneLoginFailureHandler
            // matches this exception type to send the user to password reset.
            throw new CredentialsExpiredException(username + " password is expired.");
        }

        HttpSession session = request.getSession();
        //if have SPRING_SECURITY_SAVED_REQUEST attribute, continue; otherwise fail login
        if (!Objects.isNull(extractAttributes(session)) && extractAttributes(session).containsKey(SPRING_SECURITY_SAVED_REQUEST)) {
            // Session fixation protection gives the session a new id. The saved request keeps its
            // SPRING_SECURITY_ prefix, which the parent copies in either attribute-migration mode.
            // The parent then calls onSessionChange.
            super.onAuthentication(authentication, request, response);
            String clientIP = request.getHeader("X-Forwarded-For");
            String remoteAddr = request.getRemoteAddr();
            StringBuilder logInfo = new StringBuilder();
            logInfo.append("[User login/logout] [login] ");
            logInfo.append("User ").append(username).append(" IP address(es): ");
            logInfo.append(remoteAddr);
            logInfo.append((clientIP != null && !clientIP.isEmpty()) ? (", " + clientIP) : "");
            logger.info(logInfo.toString());
        } else {
            try {
                logger.info(username + " login failed on " + new Date());
                // tells NeptuneLoginSuccessHandler that this login has already been answered
                authentication.setAuthenticated(false);
                this.redirectStrategy.sendRedirect(request, response, LOGIN_FAILURE_URI);
            } catch (IOException e) {
                // The failed redirect is only logged, and the method returns normally.
                logger.error(USER_AUTHENTICATED_ERROR + e.getMessage());
            }
        }

    }

    /**
     * Expired means the modified date plus expired_days days lies before now. Modified on day 0
     * with 90 days is expired from day 90 on. A null date, a day count of 0 or less, or any
     * exception gives false, so the login is not blocked.
     */
    private boolean isUserPasswordExpired(String username) {
        boolean expired = false;
        try {
            Date passwordModifiedDate = authenticationDao.getPasswordModifiedDate(username);
            int expiredDays = settingsService.getStringValue(
                    "com.ericsson.cms.neptune.authentication.password.expired",
                    "expired_days", 0);

            // The password expired period should be more than 0 days.
            if (passwordModifiedDate != null && expiredDays > 0) {
                // On an Instant, ChronoUnit.DAYS adds fixed 24-hour units.
                expired = passwordModifiedDate.toInstant()
                        .plus(expiredDays, ChronoUnit.DAYS)
                        .isBefore(Instant.now());
            }
        } catch (Exception e) {
            logger.error(USER_AUTHENTICATED_ERROR + e.getMessage());
        }
        return expired;
    }

    /**
     * Runs after the parent has handled the new session. It logs the successful login and removes
     * the user's entry from the lock-out cache.
     */
    @Override
    public void onSessionChange(String originalSessionId, HttpSession newSession, Authentication auth) {
        super.onSessionChange(originalSessionId, newSession, auth);
        String username = auth.getName();

        StringBuilder logInfo = new StringBuilder();
        logInfo.append("[User login/logout] [login] ");
        logInfo.append(username + " successful login on " + new Date() + " - ");

        logger.info(logInfo.toString());
        neptuneUserLockOutService.removeUserFromCache(username);
    }

    public void setNeptuneUserLockOutService(NeptuneUserLockOutService neptuneUserLockOutService) {
        this.neptuneUserLockOutService = neptuneUserLockOutService;
    }

    public void setAuthenticationDao(AuthenticationDao authenticationDao) {
        this.authenticationDao = authenticationDao;
    }

    public void setSettingsService(SettingsService settingsService) {
        this.settingsService = settingsService;
    }
}
