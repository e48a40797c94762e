package com.ericsson.neptune.http.servlet;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Util class related to Http request and response processing.
 */
public final class HttpServletUtil {
    
    private HttpServletUtil() {
    }
    
    /**
     * Decides whether or not both request and response is for a HTTP servlet container
     * implementation.
     * 
     * @param request the servlet request.
     * @param response the servlet response.
     * @return true in case both the request and response is for a HTTP servlet
     *         implementation. false otherwise.
     */
    public static boolean isHttpServlet(ServletRequest request, ServletResponse response) {
        // Both objects must be HTTP types. An HTTP request paired with a plain response gives
        // false, so callers cast both only after this check.
        return (request instanceof HttpServletRequest) && (response instanceof HttpServletResponse);
    }

    /**
     * Returns the scheme, host and port the request was sent to, for example
     * "https://app:8443" for a request to "https://app:8443/portal/resetPassword".
     * 
     * @param request the HTTP request.
     * @return the base URL of the request, without a trailing slash.
     */
    public static String getBaseUrlFromRequest(HttpServletRequest request) {
        StringBuffer requestUrl = request.getRequestURL();
        return requestUrl.substring(0, requestUrl.length() - request.getRequestURI().length());
    }
    
}
