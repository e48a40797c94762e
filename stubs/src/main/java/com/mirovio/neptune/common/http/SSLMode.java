package com.mirovio.neptune.common.http;

/**
 * Stand-in for the maker's HTTP client library (not served by any registry): how HTTPS servers
 * are checked. CERT checks the server certificate against the trusted certificates of the JVM.
 */
public enum SSLMode {
    CERT
}
