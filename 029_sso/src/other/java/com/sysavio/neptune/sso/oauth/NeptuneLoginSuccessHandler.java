/*
 * Picks the page a user is sent to after a successful login. A portal URL is built first, carrying
 * the request's bookmark parameter, or "Home" when that parameter is absent or empty. Only when no
 * bookmark was given is the session's saved request checked, and its URL replaces the portal URL.
 * The chosen URL is then sent as a redirect.
 */
package com.sysavio.neptune.sso.oauth;

import com.ericsson.neptune.security.util.HttpURLUtil;
import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;

import java.io.IOException;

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

public class NeptuneLoginSuccessHandler implements AuthenticationSuccessHandler {
	private static final Logger LOG = Logger.getLogger(NeptuneLoginSuccessHandler.class);

	public static final String PORTAL_PAGE = "/portal/";
	public static final String BOOKMARK_PARAM_NAME = "bookmark";

	public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication)
			throws IOException, ServletException {
		RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();
		SavedRequest savedRequest;
		// Built up front so the portal page stays the target whenever a bookmark is given or no
		// saved request exists.
		String redirectUrl = buildPortalRedirect(request);

		// If user is not passing bookmark parameter then get previously requested page
		if (Strings.isNullOrEmpty(request.getParameter(BOOKMARK_PARAM_NAME))) {
			// An explicit bookmark therefore outranks the page the user asked for before logging
			// in.
			savedRequest = new HttpSessionRequestCache().getRequest(request, response);
			if (savedRequest != null) {
				redirectUrl = savedRequest.getRedirectUrl();
			}
		}

		LOG.debug("Login successfully, redirect to " + redirectUrl);
		redirectStrategy.sendRedirect(request, response, redirectUrl);
	}

	private String buildPortalRedirect(HttpServletRequest request) {
		StringBuilder urlBuilder = new StringBuilder();
		String baseUrl = HttpURLUtil.buildBaseURL(request.getRequestURL().toString());
		// Use the base URL if one could be built, otherwise assemble it from the request
		if (!Strings.isNullOrEmpty(baseUrl)) {
			urlBuilder.append(baseUrl).append(PORTAL_PAGE);
		} else {
			urlBuilder.append(request.getScheme()).append("://").append(request.getServerName()).append(":")
					.append(request.getServerPort()).append(PORTAL_PAGE);
		}
		String bookmarkParamValue = "Home";
		if (!Strings.isNullOrEmpty(request.getParameter(BOOKMARK_PARAM_NAME))) {
			LOG.debug("found " + BOOKMARK_PARAM_NAME + ": #" + request.getParameter(BOOKMARK_PARAM_NAME));
			bookmarkParamValue = request.getParameter(BOOKMARK_PARAM_NAME);
		}
		// The form escaper turns a bookmark of "My Page" into "My+Page", so the value cannot break
		// the query string.
		urlBuilder.append("?").append(BOOKMARK_PARAM_NAME).append("=").append(UrlEscapers.urlFormParameterEscaper().escape(bookmarkParamValue));

		return urlBuilder.toString();
	}
}
