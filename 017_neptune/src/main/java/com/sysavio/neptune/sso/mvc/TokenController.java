/*
 * Backs the /oauth/validate endpoint: it looks up the access_token parameter in the TokenStore and
 * answers with TokenInfo serialized to JSON on every path. A live token yields the principal's
 * string form, the client_id from the token's additional information when present, the scope and
 * the seconds left. An expired token yields error code 2, and a missing parameter or unknown token
 * yields error code 1. The store is set only through setTokenStore.
 */
package com.sysavio.neptune.sso.mvc;

import com.ericsson.neptune.security.authprovider.TokenInfo;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TokenController {
    private static final Logger LOGGER = Logger.getLogger(LoginController.class);

    private TokenStore tokenStore;
    
    private static final int ERROR_CODE_1 = 1;
    private static final int ERROR_CODE_2 = 2;
    

    private static final String ERROR_MESSAGE_INVALID_TOKEN = "Invalid Token";
    private static final String ERROR_MESSAGE_EXPIRED_TOKEN = "Expired Token";

    @RequestMapping(value = "/oauth/validate", produces = "application/text;charset=UTF-8")
    @ResponseBody
    public String validateAccessToken(@RequestParam Map<String, String> parameters) throws JsonMappingException, Exception {
        String tokenValue = parameters.get("access_token");
        TokenInfo tokenInfo = new TokenInfo();
        if (tokenValue != null) {
            OAuth2AccessToken accessToken = this.tokenStore.readAccessToken(tokenValue);
            if (accessToken != null) {
                if (!accessToken.isExpired()) {
                    tokenInfo.setUser_name(this.tokenStore.readAuthentication(accessToken).getPrincipal().toString());
                    // client_id is optional in the additional information; when it is absent, the
                    // field is left unset on TokenInfo.
                    if (accessToken.getAdditionalInformation().get("client_id") != null) {
                        tokenInfo.setClient_id(accessToken.getAdditionalInformation().get("client_id").toString());
                    }
                    tokenInfo.setScope(accessToken.getScope());
                    // getExpiresIn reports whole seconds until expiry as an int.
                    tokenInfo.setExpires_in(accessToken.getExpiresIn());

                    return tokenInfo.toJson();
                } else {
                	tokenInfo.setError_code(ERROR_CODE_2);
                	tokenInfo.setError_message(ERROR_MESSAGE_EXPIRED_TOKEN);
                    return tokenInfo.toJson();
                }
            }

        }
        // Reached when the parameter is absent or the store holds no such token.
        tokenInfo.setError_code(ERROR_CODE_1);
        tokenInfo.setError_message(ERROR_MESSAGE_INVALID_TOKEN);
        return tokenInfo.toJson();
    }

    public void setTokenStore(TokenStore tokenStore) {
        this.tokenStore = tokenStore;
    }
}
