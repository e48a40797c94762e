/*
 * Chooses where a successful login is redirected. It stops without redirecting when the session
 * carries the userLocked flag or the authentication is no longer marked authenticated. In those
 * cases it relies on NeptuneSessionAuthenticationStrategy having already answered with a redirect.
 * Otherwise it starts from a portal URL with a bookmark parameter. When no bookmark was sent and
 * Spring Security saved a request, that request's URL is used instead. It then audits success and
 * redirects.
 */
package com.sysavio.neptune.sso.oauth;

import com.ericsson.neptune.security.util.HttpURLUtil;
import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.SavedRequest;

/**
 * If the user login authentication successfully, there will be
 * success handler invoked. If there is a bookmark in the
 * request parameters, it redirects to the portal page with that
 * bookmark; otherwise to the saved request or the portal home page.
 *
 */
public class NeptuneLoginSuccessHandler implements AuthenticationSuccessHandler {
    private static final Logger LOG = Logger.getLogger(NeptuneLoginSuccessHandler.class);
    public static final String PORTAL_PAGE = "/portal/";
    public static final String BOOKMARK_PARAM_NAME = "bookmark";
    private UserLoginLogoutAuditHelper userLoginLogoutAuditHelper;


    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
                                        Authentication authentication) throws IOException, ServletException {

        RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();

        //If User Locked is true.. set the authentication to False.. and stop without redirecting
        Optional<Boolean> isUserLockedOptional = Optional.ofNullable((Boolean) request.getSession().getAttribute("userLocked"));
        // Only Boolean.TRUE counts as locked; a missing attribute or false lets the login
        // continue. A locked login gets a Fail audit entry and is marked unauthenticated, but no
        // redirect is sent from here.
        if (isUserLockedOptional.isPresent() && isUserLockedOptional.get()) {
            userLoginLogoutAuditHelper.logAuditMessage(request, authentication.getName(), "{\"Status\":\"Fail\", \"Reason\":\"User is Locked\"}", "Login");
            LOG.warn("user locked: " + authentication.getName());
            authentication.setAuthenticated(false);
            return;
        }
        // A login without saved request has already been sent back to the login page by the strategy.
        if (!authentication.isAuthenticated()) {
            return;
        }

        // The portal URL is the default target and stays in use unless a saved request replaces it
        // below.
        String redirectUrl = buildPortalRedirect(request);

        // A sent bookmark wins over a saved request. The cache is only consulted when the bookmark
        // is null or empty.
        if (Strings.isNullOrEmpty(request.getParameter(BOOKMARK_PARAM_NAME))) {
            HttpSessionRequestCache cache = new HttpSessionRequestCache();
            // Reads the request Spring Security stored in the session before sending the user to
            // the login page; null when there is none.
            SavedRequest savedRequest = cache.getRequest(request, response);
            if (savedRequest != null) {
                redirectUrl = savedRequest.getRedirectUrl();
            }
        }
        // The success audit is written only on this path, after the target has been chosen.
        userLoginLogoutAuditHelper.logAuditMessage(request, authentication.getName(), "{\"Status\":\"Success\"}", "Login");

        LOG.debug("Login successfully, redirect to " + redirectUrl);
        redirectStrategy.sendRedirect(request, response, redirectUrl);
    }

    private String buildPortalRedirect(HttpServletRequest request) {
        StringBuilder strBuilder = new StringBuilder();
        // Same fallback as the bookmark filter: use the derived base URL, or else rebuild it from
        // scheme, host and port.
        String baseUrl = HttpURLUtil.buildBaseURL(request.getRequestURL().toString());

        if (!Strings.isNullOrEmpty(baseUrl)) {
            strBuilder.append(baseUrl).append(PORTAL_PAGE);
        } else {
            strBuilder.append(request.getScheme())
                    .append("://")
                    .append(request.getServerName())
                    .append(":")
                    .append(request.getServerPort())
                    .append(PORTAL_PAGE);
        }
        // With no bookmark the target ends in "/portal/?bookmark=Home".
        String bookmarkParamValue = "Home";
        if (!Strings.isNullOrEmpty(request.getParameter(BOOKMARK_PARAM_NAME))) {
            LOG.debug("found bookmark: #" + request.getParameter(BOOKMARK_PARAM_NAME));
            bookmarkParamValue = request.getParameter(BOOKMARK_PARAM_NAME);
        }
        // Form-parameter escaping keeps the value from breaking the query: bookmark "a b&c"
        // becomes "a+b%26c".
        strBuilder.append("?")
                .append(BOOKMARK_PARAM_NAME)
                .append("=")
                .append(UrlEscapers.urlFormParameterEscaper().escape(bookmarkParamValue));

        return strBuilder.toString();
    }

    public void setUserLoginLogoutAuditHelper(UserLoginLogoutAuditHelper userLoginLogoutAuditHelper) {
        this.userLoginLogoutAuditHelper = userLoginLogoutAuditHelper;
    }

}
