package com.mirovio.neptune.common.http.exception;

/**
 * Stand-in for the maker's HTTP client library (not served by any registry): a request that
 * failed, either in transport or with an unsuccessful HTTP status.
 */
public class RequestException extends RuntimeException {

    private static final long serialVersionUID = 3817005527360541920L;

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
