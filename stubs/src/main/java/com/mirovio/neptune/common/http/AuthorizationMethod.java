package com.mirovio.neptune.common.http;

/**
 * Stand-in for the maker's HTTP client library (not served by any registry): how requests are
 * authorized. NO_AUTHORIZATION sends no credentials.
 */
public enum AuthorizationMethod {
    NO_AUTHORIZATION
}
