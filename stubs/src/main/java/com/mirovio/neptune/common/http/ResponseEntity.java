package com.mirovio.neptune.common.http;

/**
 * Stand-in for the maker's HTTP client library (not served by any registry): the status and body
 * of an HTTP response.
 */
public class ResponseEntity {

    private final int statusCode;
    private final String body;

    public ResponseEntity(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * @return the response body as text; empty when the response has none
     */
    public String getBody() {
        return body;
    }
}
