/*
 * Guards the login page so it only serves logins that came from a redirect. A request that has
 * neither a redirect_uri parameter nor a saved request in its session is redirected to the portal
 * page. Requests whose path contains one of the configured excluded fragments pass straight
 * through. excludedUrls is set through its setter and is split again on every request.
 */
package com.sysavio.neptune.sso.oauth;

import com.ericsson.neptune.security.util.HttpURLUtil;
import com.google.common.base.Strings;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Bookmark login filter to filter login with bookmark. Apply filter to login url.
 * Requests without a redirect_uri parameter and without a saved request are
 * redirected to the portal page; excluded URLs pass through unchanged.
 */
public class NeptuneBookmarkLoginFilter extends OncePerRequestFilter {

    public static final String REDIRECT_URI = "redirect_uri";
    public static final String SAVED_REQUEST = "SPRING_SECURITY_SAVED_REQUEST";
    public static final String PORTAL_PAGE = "/portal/";
    /**
     * Comma-separated path fragments, matched by substring against the request URI, e.g.
     * "/login/css,/login/js".
     */
    private String excludedUrls;

    public void setExcludedUrls(String excludedUrls) {
        this.excludedUrls = excludedUrls;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
                                    FilterChain chain) throws ServletException, IOException {

        // getSession() creates a session if none exists, so the saved-request lookup below always
        // has a session to read.
        HttpSession session = request.getSession();

        // Exclusion is checked first, so excluded paths never reach the redirect rule.
        if (requestIsInExlcudesURLList(request)) {
            chain.doFilter(request, response);
            return;
        }

        // Either an OAuth redirect_uri or a request saved by Spring Security lets the login page
        // continue. Only when both are absent is the user sent away.
        if (request.getParameter(REDIRECT_URI) == null && session.getAttribute(SAVED_REQUEST) == null) {
            RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();
            redirectStrategy.sendRedirect(request, response, buildPortalRedirect(request));
            return;
        }
        chain.doFilter(request, response);
    }

    private String buildPortalRedirect(HttpServletRequest request) {
        StringBuilder str = new StringBuilder();
        String baseUrl = HttpURLUtil.buildBaseURL(request.getRequestURL().toString());

        if (!Strings.isNullOrEmpty(baseUrl)) {
            str.append(baseUrl).append(PORTAL_PAGE);
        } else {
            str.append(request.getScheme())
                    .append("://")
                    .append(request.getServerName())
                    .append(":")
                    .append(request.getServerPort())
                    .append(PORTAL_PAGE);
        }
        return str.toString();
    }

    private boolean requestIsInExlcudesURLList(HttpServletRequest request) {
        String path = request.getRequestURI();
        if (path == null) {
            return false;
        }

        // Matching uses contains, so a fragment "/css" also excludes "/login/css/app.css" and any
        // other path that includes it.
        String[] excludedUrlList = excludedUrls.split(",");
        for (String excludedUrl : excludedUrlList) {
            if (path.contains(excludedUrl)) {
                return true;
            }
        }
        return false;
    }
}
