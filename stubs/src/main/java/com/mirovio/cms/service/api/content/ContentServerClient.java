package com.mirovio.cms.service.api.content;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.exception.RequestException;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.mirovio.neptune.common.util.URLCodec;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the maker's content server client library (not served by any registry): invokes
 * operations of the content server's file manager over HTTP. An operation is a GET of
 * {base url}/filemanager/{operation} with the parameters in the query string; the server answers
 * with a JSON object of result values. The base URL is the system property
 * {@value #BASE_URL_PROPERTY}, by default {@value #DEFAULT_BASE_URL}.
 */
public class ContentServerClient {

    /**
     * System property holding the base URL of the content server.
     */
    public static final String BASE_URL_PROPERTY = "com.mirovio.cms.contentserver.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8090";

    private static final int CONNECTION_TIMEOUT = 5000;
    private static final int SOCKET_TIMEOUT = 30000;

    private final CommonHttpClient httpClient = new CommonHttpClient.CommonHttpClientBuilder()
            .connectionTimeOut(CONNECTION_TIMEOUT).socketTimeOut(SOCKET_TIMEOUT).build();
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Invokes a file manager operation, for example "010762" with parameter "Path", which answers
     * "FileExistence" "true" or "false".
     * 
     * @return the result values of the operation
     * @throws RequestException when the content server cannot be reached, fails the operation or
     *             gives an answer that is no JSON object
     */
    public Map<String, String> invokeFileManager(String operation, Map<String, String> params) {
        StringBuilder url = new StringBuilder(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
                .append("/filemanager/").append(URLCodec.encode(operation));
        if (params != null && !params.isEmpty()) {
            char separator = '?';
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.append(separator).append(URLCodec.encode(param.getKey())).append('=')
                        .append(URLCodec.encode(param.getValue() == null ? "" : param.getValue()));
                separator = '&';
            }
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        ResponseEntity response = httpClient.sendHttpRequest(url.toString(), null, HttpMethod.GET, headers);
        httpClient.validateResponse(response);

        Map<?, ?> values;
        try {
            values = objectMapper.readValue(response.getBody(), Map.class);
        } catch (IOException e) {
            throw new RequestException("Invalid file manager answer: " + response.getBody(), e);
        }
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (Map.Entry<?, ?> value : values.entrySet()) {
            result.put(String.valueOf(value.getKey()), value.getValue() == null ? null : String.valueOf(value.getValue()));
        }
        return result;
    }
}
