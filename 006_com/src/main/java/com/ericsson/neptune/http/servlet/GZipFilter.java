/*
 * Compresses HTTP responses with gzip when the client's Accept-Encoding header mentions gzip. For
 * HTTP request and response pairs, doFilter checks that header and, if it matches, sets
 * Content-Encoding. It then wraps the response in a GZipServletResponseWrapper, runs the rest of
 * the chain against the wrapper, and calls finish on it afterwards. Any other request, and any
 * non-HTTP pair, passes through unchanged.
 */
package com.ericsson.neptune.http.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * A web core filter that performs gzip compression of responses.
 */
public class GZipFilter implements Filter {
    
    private static final Logger LOGGER = Logger.getLogger(GZipFilter.class);
    private static final String ENCODING_GZIP = "gzip";
    
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        LOGGER.debug(GZipFilter.class.getName() + " is initialized.");
    }
    
    @Override
    public void destroy() {
        LOGGER.debug(GZipFilter.class.getName() + " is destroyed.");
    }
    
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
                    throws IOException, ServletException {
        
        // The casts below need both objects to be HTTP types, so any other pair continues down the
        // chain uncompressed.
        if (!HttpServletUtil.isHttpServlet(request, response)) {
            filterChain.doFilter(request, response);
            return;
        }
        
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        if (acceptsGZipEncoding(httpRequest)) {
            
            // Inform client for the gzip encoding in the response generated.
            httpResponse.addHeader("Content-Encoding", ENCODING_GZIP);
            GZipServletResponseWrapper gzipResponse = new GZipServletResponseWrapper(httpResponse);
            filterChain.doFilter(httpRequest, gzipResponse);
            // finish runs only after the whole chain has written to the wrapper; if the chain
            // throws, it is not reached.
            gzipResponse.finish();
        } else {
            filterChain.doFilter(httpRequest, httpResponse);
        }
    }
    
    private boolean acceptsGZipEncoding(HttpServletRequest httpRequest) {
        String acceptEncoding = httpRequest.getHeader("Accept-Encoding");
        // StringUtils.contains gives false for a null header, so a request without Accept-Encoding
        // is not compressed. The test is a plain substring match, so a header of "deflate, gzip"
        // qualifies.
        return StringUtils.contains(acceptEncoding, ENCODING_GZIP);
    }
}
