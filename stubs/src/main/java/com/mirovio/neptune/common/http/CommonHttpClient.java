package com.mirovio.neptune.common.http;

import com.mirovio.neptune.common.http.exception.RequestException;
import com.mirovio.neptune.common.http.retry.SimpleRetryPolicy;
import com.mirovio.neptune.common.http.util.HttpMethod;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the maker's HTTP client library (not served by any registry): sends HTTP requests
 * with the JDK's java.net.http client. A URL starting with "/" is sent to the base URL given by
 * the system property {@value #BASE_URL_PROPERTY}, by default {@value #DEFAULT_BASE_URL}. Build
 * instances with {@link CommonHttpClientBuilder}.
 */
public class CommonHttpClient {

    /**
     * System property holding the base URL of relative request URLs.
     */
    public static final String BASE_URL_PROPERTY = "com.mirovio.neptune.http.baseUrl";
    public static final String DEFAULT_BASE_URL = "https://localhost:8443";

    private final HttpClient client;
    private final int socketTimeOut;
    private final SimpleRetryPolicy retryPolicy;

    private CommonHttpClient(CommonHttpClientBuilder builder) {
        HttpClient.Builder clientBuilder = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1);
        if (builder.connectionTimeOut > 0) {
            clientBuilder.connectTimeout(Duration.ofMillis(builder.connectionTimeOut));
        }
        if (builder.sslMode == SSLMode.CERT) {
            try {
                clientBuilder.sslContext(SSLContext.getDefault());
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("No TLS support", e);
            }
        }
        this.client = clientBuilder.build();
        this.socketTimeOut = builder.socketTimeOut;
        this.retryPolicy = builder.retryPolicy;
    }

    /**
     * Sends a request and returns the response, whatever its status.
     * 
     * @param url absolute URL, or a path starting with "/" below the base URL
     * @param body request body, or null for none
     * @param method HTTP method
     * @param headers request headers, or null for none
     * @throws RequestException when the request cannot be sent or no response arrives
     */
    public ResponseEntity sendHttpRequest(String url, String body, HttpMethod method, Map<String, String> headers) {
        HttpRequest request = buildRequest(url, body, method, headers);
        int attempts = 0;
        while (true) {
            attempts++;
            try {
                HttpResponse<String> response = client.send(request,
                        HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                return new ResponseEntity(response.statusCode(), response.body());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RequestException("Interrupted while sending " + method + " " + request.uri(), e);
            } catch (IOException e) {
                if (retryPolicy == null || !retryPolicy.canRetry(attempts, e)) {
                    throw new RequestException("Failed to send " + method + " " + request.uri() + ": " + e, e);
                }
            }
            try {
                Thread.sleep(retryPolicy.getBackOffPeriod());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RequestException("Interrupted while retrying " + method + " " + request.uri(), e);
            }
        }
    }

    /**
     * @throws RequestException when the response status is not a 2xx success
     */
    public void validateResponse(ResponseEntity response) {
        int status = response.getStatusCode();
        if (status < 200 || status >= 300) {
            throw new RequestException("Request failed with HTTP status " + status + ": " + response.getBody());
        }
    }

    private HttpRequest buildRequest(String url, String body, HttpMethod method, Map<String, String> headers) {
        String target = url;
        if (url.startsWith("/")) {
            target = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + url;
        }
        HttpRequest.Builder request;
        try {
            request = HttpRequest.newBuilder(URI.create(target));
        } catch (IllegalArgumentException e) {
            throw new RequestException("Invalid URL " + target, e);
        }
        request.method(method.name(), body == null ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
        if (socketTimeOut > 0) {
            request.timeout(Duration.ofMillis(socketTimeOut));
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        return request.build();
    }

    /**
     * Builds a {@link CommonHttpClient}. Timeouts are in milliseconds; 0 means none.
     */
    public static class CommonHttpClientBuilder {

        private int connectionTimeOut;
        private int socketTimeOut;
        private SimpleRetryPolicy retryPolicy;
        private SSLMode sslMode = SSLMode.CERT;

        public CommonHttpClientBuilder connectionTimeOut(int connectionTimeOut) {
            this.connectionTimeOut = connectionTimeOut;
            return this;
        }

        public CommonHttpClientBuilder socketTimeOut(int socketTimeOut) {
            this.socketTimeOut = socketTimeOut;
            return this;
        }

        public CommonHttpClientBuilder retryPolicy(SimpleRetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        public CommonHttpClientBuilder sslMode(SSLMode sslMode) {
            this.sslMode = sslMode;
            return this;
        }

        /**
         * NO_AUTHORIZATION, the only method there is, sends no credentials, so requests carry no
         * authorization whatever the method.
         */
        public CommonHttpClientBuilder authorizationMethod(AuthorizationMethod authorizationMethod) {
            return this;
        }

        public CommonHttpClient build() {
            return new CommonHttpClient(this);
        }
    }
}
