/*
 * Keeps OAuth2 authorization codes in a named Hazelcast map instead of a database. The parent
 * class generates the random code and calls store when issuing it and remove when it is redeemed.
 * The map is looked up in afterPropertiesSet, so setHazelcastInstance has to be called before it.
 */
package com.sysavio.neptune.sso.oauth;

import com.hazelcast.core.HazelcastInstance;

import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.code.RandomValueAuthorizationCodeServices;

/**
 * Neptune hazelcast authorization code service to store code in hazelcast instead of db.
 */

public class NeptuneHazelcastAuthorizationCodeService extends RandomValueAuthorizationCodeServices implements
        InitializingBean {
    private static final String AUTHORIZATION_CODE_MAP = "cms-neptune-authorization-code-map";
    private HazelcastInstance hazelcastInstance;
    /**
     * Null until afterPropertiesSet or setAuthenticationCodeMap assigns it; store and remove
     * depend on it.
     */
    private Map<String, OAuth2Authentication> authenticationCodeMap;

    @Override
    protected void store(String code, OAuth2Authentication oAuth2Authentication) {
        authenticationCodeMap.put(code, oAuth2Authentication);
    }

    @Override
    protected OAuth2Authentication remove(String code) {
        // Removing returns and deletes in one step, so a code yields its authentication at most
        // once. A second or unknown code returns null.
        return authenticationCodeMap.remove(code);
    }

    public void setHazelcastInstance(HazelcastInstance hazelcastInstance) {
        this.hazelcastInstance = hazelcastInstance;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        authenticationCodeMap = hazelcastInstance.getMap(AUTHORIZATION_CODE_MAP);
    }

    /**
     * Lets any Map replace the Hazelcast map without going through afterPropertiesSet.
     */
    protected void setAuthenticationCodeMap(Map<String, OAuth2Authentication> authenticationCodeMap) {
        this.authenticationCodeMap = authenticationCodeMap;
    }

}
