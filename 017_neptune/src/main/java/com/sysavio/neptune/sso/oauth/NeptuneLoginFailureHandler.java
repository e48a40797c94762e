/*
 * Answers a failed form login. It first writes a Fail audit entry, using the exception message as
 * the reason. It then branches on the exception type. A CredentialsExpiredException, as thrown by
 * NeptuneSessionAuthenticationStrategy, gets a fresh reset token and a redirect to the reset page.
 * Any other failure counts as an invalid attempt and returns to the login page. In both branches
 * the lock-out service clears its session attributes after the redirect is sent.
 */
package com.sysavio.neptune.sso.oauth;

import com.google.common.annotations.VisibleForTesting;
import com.sysavio.neptune.sso.service.LoginPageService;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;

/**
 * If the user login failed. There will be failure handler invoked.
 * It audits the failure, redirects to the password reset page when
 * the password is expired, otherwise counts the invalid attempt and
 * redirects back to the login page.
 */
public class NeptuneLoginFailureHandler extends SimpleUrlAuthenticationFailureHandler {

    private static final Logger logger = Logger.getLogger(NeptuneLoginFailureHandler.class);
    private static final String DEFAULT_FAILURE_REASON = "Invalid Username or Password";
    /**
     * DefaultRedirectStrategy prefixes relative URLs such as LOGIN_FAILURE_URL with the request's
     * context path.
     */
    private RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();
    @VisibleForTesting
    static final String LOGIN_FAILURE_URL = "/login?authentication_error=true";
    /**
     * The %s takes the reset token: token "abc" gives "/resetPassword?token=abc&flag=expired".
     */
    @VisibleForTesting
    static final String PASSWORD_RESET_URL = "/resetPassword?token=%s&flag=expired";
    private UserLoginLogoutAuditHelper userLoginLogoutAuditHelper;
    private NeptuneUserLockOutService neptuneUserLockOutService;

    @Autowired
    private LoginPageService loginService;

    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response,
                                        AuthenticationException exception)
            throws IOException, ServletException {

        // Read from the j_username form field. A missing field gives null, which shows as "null"
        // in the log line below.
        String username = request.getParameter("j_username");
        // The audit runs before the branch, so every failure is recorded whatever its type.
        userLoginLogoutAuditHelper.logAuditMessage(request, username,
                "{\"Status\":\"Fail\", \"Reason\":\"" + getFailureReason(exception) + "\"}", "Login");

        logger.info(username + " login failed on " + new Date());

        if (exception instanceof CredentialsExpiredException) {
            logger.debug("The password is expired, reset the token.");
            // The login service issues a reset token for this user, and that token becomes part of
            // the reset URL.
            String token = loginService.resetTokenForExpiredPassword(username, request);
            String resetUrl = String.format(PASSWORD_RESET_URL, token);
            logger.info("redirect url: " + resetUrl);
            redirectStrategy.sendRedirect(request, response, resetUrl);
        } else {
            // Only non-expiry failures are counted towards lock-out, so an expired-password login
            // adds no invalid attempt.
            neptuneUserLockOutService.setProviderInvalidAttempts(request);
            redirectStrategy.sendRedirect(request, response, LOGIN_FAILURE_URL);
        }
        // Runs after either redirect. It works on session attributes, not on the already-sent
        // response.
        neptuneUserLockOutService.clearSessionAttributes(request);
    }

    private String getFailureReason(AuthenticationException exception) {
        // A null exception or an empty message falls back to the fixed reason. An exception with
        // message "" is audited as "Invalid Username or Password".
        if (exception != null && StringUtils.isNotEmpty(exception.getMessage())) {
            return exception.getMessage();
        } else {
            return DEFAULT_FAILURE_REASON;
        }
    }

    @Autowired
    public void setNeptuneUserLockOutService(NeptuneUserLockOutService neptuneUserLockOutService) {
        this.neptuneUserLockOutService = neptuneUserLockOutService;
    }

    public void setUserLoginLogoutAuditHelper(UserLoginLogoutAuditHelper userLoginLogoutAuditHelper) {
        this.userLoginLogoutAuditHelper = userLoginLogoutAuditHelper;
    }

    @Autowired
    public void setLoginService(LoginPageService loginService) {
        this.loginService = loginService;
    }
}
