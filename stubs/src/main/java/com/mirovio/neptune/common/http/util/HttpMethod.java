package com.mirovio.neptune.common.http.util;

/**
 * Stand-in for the maker's HTTP client library (not served by any registry): the HTTP methods a
 * request can use.
 */
public enum HttpMethod {
    GET
}
