package com.ericsson.neptune.security.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Opens HTTP and HTTPS connections. An HTTPS connection gets its own TLS socket factory, which
 * checks the server certificate against the trusted certificates of the JVM; nothing is changed
 * JVM-wide.
 */
public final class HttpConnUtil {

    private static final String TLS = "TLS";

    private HttpConnUtil() {
    }

    /**
     * Opens a connection to the URL; the caller sets it up and connects it.
     * 
     * @return the connection, not yet connected
     * @throws IOException when the URL is malformed
     */
    public static HttpURLConnection openHttpConnection(String url) throws IOException, KeyManagementException,
            NoSuchAlgorithmException {
        URL reqUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) reqUrl.openConnection();
        if (conn instanceof HttpsURLConnection) {
            SSLContext sslContext = SSLContext.getInstance(TLS);
            sslContext.init(null, null, null);
            ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
        }
        return conn;
    }
}
