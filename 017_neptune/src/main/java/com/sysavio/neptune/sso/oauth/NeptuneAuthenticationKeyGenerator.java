/*
 * Builds the key under which an OAuth2 authentication's token is looked up. It adds a per-session
 * value to the client, scope and user fields, so the same client, scopes and user in two sessions
 * get different keys. extractKey collects the fields into an ordered map and hands it to the
 * inherited generateKey.
 */
package com.sysavio.neptune.sso.oauth;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.springframework.security.oauth2.common.util.OAuth2Utils;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.token.DefaultAuthenticationKeyGenerator;

/**
 * Neptune authentication key generator. Use to generate key from OAuth2Authentication object.
 */
public class NeptuneAuthenticationKeyGenerator extends DefaultAuthenticationKeyGenerator {

    private static final String CLIENT_ID = "client_id";
    private static final String SCOPE = "scope";
    private static final String USERNAME = "username";
    private static final String CLIENT_SESSION_ID = "clientSessionId";

    @Override
    public String extractKey(OAuth2Authentication authentication) {
        // Insertion order is kept, so generateKey always sees the fields in the order client_id,
        // scope, username, clientSessionId, and equal inputs give equal keys.
        Map<String, String> values = new LinkedHashMap<>();
        OAuth2Request authorizationRequest = authentication.getOAuth2Request();
        values.put(CLIENT_ID, authorizationRequest.getClientId());
        if (Objects.nonNull(authorizationRequest.getScope())) {
            // Sorting makes the key independent of scope order: {write, read} and {read, write}
            // both format as "read write".
            SortedSet<String> sortedScopes = new TreeSet<>(authorizationRequest.getScope());
            values.put(SCOPE, OAuth2Utils.formatParameterList(sortedScopes));
        }
        // A client-only authentication has no user, so no username entry is added.
        if (!authentication.isClientOnly()) {
            values.put(USERNAME, authentication.getName());
        }
        if (Objects.nonNull(authentication.getUserAuthentication()) && Objects.nonNull(authentication.getUserAuthentication().getDetails())) {
            // The session value is the text after the first "SessionId: " marker in the details
            // string, up to any second marker. For example "... SessionId: ABC1" gives "ABC1".
            // With no marker the array has one element and nothing is added.
            final String[] arr = authentication.getUserAuthentication().getDetails().toString().split("SessionId: ");
            if (arr.length > 1 && StringUtils.isNotEmpty(arr[1])) {
                values.put(CLIENT_SESSION_ID, arr[1]);
            }
        }
        return generateKey(values);
    }
}
